// Stand-in for the outside model library: a transition: trigger port, optional guard and optional action.
package ujf.verimag.bip.Core.Behaviors;

public interface AbstractTransition {
	PortDefinitionReference getTrigger();
	void setTrigger(PortDefinitionReference value);
	Expression getGuard();
	void setGuard(Expression value);
	Action getAction();
	void setAction(Action value);
}
