// Stand-in for the outside model library: implementation of InnerPortReference.
package ujf.verimag.bip.Core.Interactions.impl;

import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Interactions.InnerPortReference;
import ujf.verimag.bip.Core.Interactions.PartElementReference;

public class InnerPortReferenceImpl implements InnerPortReference {
	private PartElementReference targetInstance;
	private Port targetPort;

	public PartElementReference getTargetInstance() {
		return targetInstance;
	}

	public void setTargetInstance(PartElementReference value) {
		targetInstance = value;
	}

	public Port getTargetPort() {
		return targetPort;
	}

	public void setTargetPort(Port value) {
		targetPort = value;
	}
}
