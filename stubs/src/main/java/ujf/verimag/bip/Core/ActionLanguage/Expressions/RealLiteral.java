// Stand-in for the outside model library: a floating constant, kept as its C text.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

public interface RealLiteral extends Expression {
	String getRValue();
	void setRValue(String value);
}
