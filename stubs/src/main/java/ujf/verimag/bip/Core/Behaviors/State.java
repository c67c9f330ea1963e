// Stand-in for the outside model library: a place of a Petri net.
package ujf.verimag.bip.Core.Behaviors;

import org.eclipse.emf.common.util.EList;

public interface State {
	String getName();
	void setName(String value);
	EList<Transition> getIncoming();
	EList<Transition> getOutgoing();
}
