// Stand-in for the outside model library: implementation of AssignmentAction.
package ujf.verimag.bip.Core.ActionLanguage.Actions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Actions.AssignmentAction;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataReference;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * Setters only store the field and send no change notification, unlike generated EMF model
 * classes.
 */
public class AssignmentActionImpl implements AssignmentAction {
	private DataReference assignedTarget;
	private Expression assignedValue;
	private String operator;

	public DataReference getAssignedTarget() {
		return assignedTarget;
	}

	public void setAssignedTarget(DataReference value) {
		assignedTarget = value;
	}

	public Expression getAssignedValue() {
		return assignedValue;
	}

	public void setAssignedValue(Expression value) {
		assignedValue = value;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String value) {
		operator = value;
	}
}
