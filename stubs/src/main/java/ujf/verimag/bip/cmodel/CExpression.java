// Stand-in for the outside model library: a C expression, kept as its text.
package ujf.verimag.bip.cmodel;

public class CExpression {
	private final String text;

	public CExpression(String text) {
		this.text = text;
	}

	/** The expression as C text, without ';'. */
	public String getText() {
		return text;
	}
}
