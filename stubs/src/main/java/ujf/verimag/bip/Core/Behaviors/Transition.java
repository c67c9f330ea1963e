// Stand-in for the outside model library: a transition of a Petri net, between origin and destination states.
package ujf.verimag.bip.Core.Behaviors;

import org.eclipse.emf.common.util.EList;

public interface Transition extends AbstractTransition {
	EList<State> getOrigin();
	EList<State> getDestination();
}
