// Stand-in for the outside model library: l op r.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

public interface BinaryExpression extends Expression {
	String getOperator();
	void setOperator(String value);
	Expression getLeftOperand();
	void setLeftOperand(Expression value);
	Expression getRightOperand();
	void setRightOperand(Expression value);
}
