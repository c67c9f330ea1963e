// Stand-in for the outside model library: an integer constant.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

public interface IntegerLiteral extends Expression {
	int getIValue();
	void setIValue(int value);
}
