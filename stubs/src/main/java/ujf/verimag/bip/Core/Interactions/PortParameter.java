// Stand-in for the outside model library: an end of a connector type.
package ujf.verimag.bip.Core.Interactions;

import ujf.verimag.bip.Core.Behaviors.PortType;

public interface PortParameter {
	String getName();
	void setName(String value);
	PortType getType();
	void setType(PortType value);
}
