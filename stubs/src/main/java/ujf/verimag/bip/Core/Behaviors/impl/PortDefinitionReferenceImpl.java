// Stand-in for the outside model library: implementation of PortDefinitionReference.
package ujf.verimag.bip.Core.Behaviors.impl;

import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortDefinitionReference;

public class PortDefinitionReferenceImpl implements PortDefinitionReference {
	private PortDefinition target;

	public PortDefinition getTarget() {
		return target;
	}

	public void setTarget(PortDefinition value) {
		target = value;
	}
}
