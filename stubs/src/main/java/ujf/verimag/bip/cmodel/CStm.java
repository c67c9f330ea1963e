// Stand-in for the outside model library: C statements, kept as their text.
package ujf.verimag.bip.cmodel;

public class CStm {
	private final String text;

	public CStm(String text) {
		this.text = text;
	}

	/** Zero or more complete C statements, each line ended by a newline. */
	public String getText() {
		return text;
	}
}
