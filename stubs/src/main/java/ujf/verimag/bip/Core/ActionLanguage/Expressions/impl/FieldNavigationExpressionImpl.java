// Stand-in for the outside model library: implementation of FieldNavigationExpression.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataReference;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FieldNavigationExpression;

/**
 * The setters only write plain fields and fire no change notifications, unlike EMF-generated model
 * classes.
 */
public class FieldNavigationExpressionImpl implements FieldNavigationExpression {
	private DataReference navigated;
	private String fieldName;
	private boolean isOnRef;

	public DataReference getNavigated() {
		return navigated;
	}

	public void setNavigated(DataReference value) {
		navigated = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String value) {
		fieldName = value;
	}

	public boolean isIsOnRef() {
		return isOnRef;
	}

	public void setIsOnRef(boolean value) {
		isOnRef = value;
	}
}
