// Stand-in for the outside model library: implementation of ArrayNavigationExpression.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.ArrayNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataReference;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * Setters only store the field; generated EMF classes also send change notifications.
 */
public class ArrayNavigationExpressionImpl implements ArrayNavigationExpression {
	private DataReference navigated;
	private Expression index;

	public DataReference getNavigated() {
		return navigated;
	}

	public void setNavigated(DataReference value) {
		navigated = value;
	}

	public Expression getIndex() {
		return index;
	}

	public void setIndex(Expression value) {
		index = value;
	}
}
