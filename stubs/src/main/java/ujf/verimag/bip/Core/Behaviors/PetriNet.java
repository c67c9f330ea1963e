// Stand-in for the outside model library: a behaviour made of states (places) and transitions.
package ujf.verimag.bip.Core.Behaviors;

import org.eclipse.emf.common.util.EList;

public interface PetriNet extends Behavior {
	EList<State> getState();
	EList<State> getInitialState();
	EList<Transition> getTransition();
	Action getInitialization();
	void setInitialization(Action value);
}
