// Stand-in for the outside model library: implementation of PetriNet.
package ujf.verimag.bip.Core.Behaviors.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.Action;
import ujf.verimag.bip.Core.Behaviors.PetriNet;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.impl.ModelList;

/**
 * The setInitialization setter only writes a plain field and fires no change notification, unlike
 * EMF-generated model classes.
 */
public class PetriNetImpl implements PetriNet {
	private final EList<State> state = new ModelList<>();
	private final EList<State> initialState = new ModelList<>();
	private final EList<Transition> transition = new ModelList<>();
	private Action initialization;

	public EList<State> getState() {
		return state;
	}

	public EList<State> getInitialState() {
		return initialState;
	}

	public EList<Transition> getTransition() {
		return transition;
	}

	public Action getInitialization() {
		return initialization;
	}

	public void setInitialization(Action value) {
		initialization = value;
	}
}
