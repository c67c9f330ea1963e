// Stand-in for the outside model library: implementation of State.
package ujf.verimag.bip.Core.Behaviors.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.State;
import ujf.verimag.bip.Core.Behaviors.Transition;
import ujf.verimag.bip.Core.impl.ModelList;

/**
 * The setName setter only writes a plain field and fires no change notification, unlike
 * EMF-generated model classes.
 */
public class StateImpl implements State {
	private String name;
	private final EList<Transition> incoming = new ModelList<>();
	private final EList<Transition> outgoing = new ModelList<>();

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public EList<Transition> getIncoming() {
		return incoming;
	}

	public EList<Transition> getOutgoing() {
		return outgoing;
	}
}
