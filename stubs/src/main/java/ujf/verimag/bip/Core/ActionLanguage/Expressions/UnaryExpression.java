// Stand-in for the outside model library: op x, or x op when postfix.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

public interface UnaryExpression extends Expression {
	String getOperator();
	void setOperator(String value);
	Expression getOperand();
	void setOperand(Expression value);
	boolean isPostfix();
	void setPostfix(boolean value);
}
