// Stand-in for the outside model library: implementation of BinaryExpression.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.BinaryExpression;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * Fields are plain Java fields; setting them fires no EMF change notification, unlike generated
 * EMF classes.
 */
public class BinaryExpressionImpl implements BinaryExpression {
	private String operator;
	private Expression leftOperand;
	private Expression rightOperand;

	public String getOperator() {
		return operator;
	}

	public void setOperator(String value) {
		operator = value;
	}

	public Expression getLeftOperand() {
		return leftOperand;
	}

	public void setLeftOperand(Expression value) {
		leftOperand = value;
	}

	public Expression getRightOperand() {
		return rightOperand;
	}

	public void setRightOperand(Expression value) {
		rightOperand = value;
	}
}
