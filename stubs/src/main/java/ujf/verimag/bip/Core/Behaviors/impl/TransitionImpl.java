// Stand-in for the outside model library: implementation of Transition.
package ujf.verimag.bip.Core.Behaviors.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.PortDefinitionReference;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.impl.ModelList;

/**
 * The trigger, guard and action setters only write plain fields and fire no change notifications,
 * unlike EMF-generated model classes.
 */
public class TransitionImpl implements Transition {
	private PortDefinitionReference trigger;
	private Expression guard;
	private Action action;
	private final EList<State> origin = new ModelList<>();
	private final EList<State> destination = new ModelList<>();

	public PortDefinitionReference getTrigger() {
		return trigger;
	}

	public void setTrigger(PortDefinitionReference value) {
		trigger = value;
	}

	public Expression getGuard() {
		return guard;
	}

	public void setGuard(Expression value) {
		guard = value;
	}

	public Action getAction() {
		return action;
	}

	public void setAction(Action value) {
		action = value;
	}

	public EList<State> getOrigin() {
		return origin;
	}

	public EList<State> getDestination() {
		return destination;
	}
}
