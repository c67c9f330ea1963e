// Stand-in for the outside model library: a connector end: a port of a part of the same compound.
package ujf.verimag.bip.Core.Interactions;

import ujf.verimag.bip.Core.Behaviors.Port;

public interface InnerPortReference extends ActualPortParameter {
	PartElementReference getTargetInstance();
	void setTargetInstance(PartElementReference value);
	Port getTargetPort();
	void setTargetPort(Port value);
}
