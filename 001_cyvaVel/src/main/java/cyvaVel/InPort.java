/*
 * A Port subtype whose constructors set the name and, optionally, the SW_channel.
 */
package cyvaVel;

public class InPort extends Port {

	public InPort(String name, SW_channel swCh) {
		super.setName(name);
		super.setSwCh(swCh);
	}
	
	public InPort(String name) {
		super.setName(name);
	}

}
