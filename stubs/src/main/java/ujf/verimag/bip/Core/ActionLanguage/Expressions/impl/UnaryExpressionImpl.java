// Stand-in for the outside model library: implementation of UnaryExpression.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.UnaryExpression;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * The setters only write plain fields and fire no change notifications, unlike EMF-generated model
 * classes.
 */
public class UnaryExpressionImpl implements UnaryExpression {
	private String operator;
	private Expression operand;
	private boolean postfix;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String value) {
		operator = value;
	}

	public Expression getOperand() {
		return operand;
	}

	public void setOperand(Expression value) {
		operand = value;
	}

	public boolean isPostfix() {
		return postfix;
	}

	public void setPostfix(boolean value) {
		postfix = value;
	}
}
