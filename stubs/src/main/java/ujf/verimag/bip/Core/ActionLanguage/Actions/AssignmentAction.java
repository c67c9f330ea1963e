// Stand-in for the outside model library: target op value, where op is "=", "+=", ...
package ujf.verimag.bip.Core.ActionLanguage.Actions;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.DataReference;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;

public interface AssignmentAction extends Action {
	DataReference getAssignedTarget();
	void setAssignedTarget(DataReference value);
	Expression getAssignedValue();
	void setAssignedValue(Expression value);
	String getOperator();
	void setOperator(String value);
}
