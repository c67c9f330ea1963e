// Stand-in for the outside model library: the unary operators named by callers, with their C spelling.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

public enum UnaryOperator {
	INCREMENT("++"), DECREMENT("--");

	private final String literal;

	UnaryOperator(String literal) {
		this.literal = literal;
	}

	public String getLiteral() {
		return literal;
	}
}
