// Stand-in for the outside model library: a literal printed verbatim (callers include quotes themselves).
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

public interface StringLiteral extends Expression {
	String getSValue();
	void setSValue(String value);
}
