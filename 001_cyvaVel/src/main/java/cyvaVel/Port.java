package cyvaVel;

/**
 * A port of a process: its name and the SW channel it is attached to (null until set).
 */
public class Port {

	private String name;
	private SW_channel swCh;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public SW_channel getSwCh() {
		return swCh;
	}

	public void setSwCh(SW_channel swCh) {
		this.swCh = swCh;
	}

}
