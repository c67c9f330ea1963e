// Stand-in for the outside model library: implementation of PortParameter.
package ujf.verimag.bip.Core.Interactions.impl;

import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Interactions.PortParameter;

public class PortParameterImpl implements PortParameter {
	private String name;
	private PortType type;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public PortType getType() {
		return type;
	}

	public void setType(PortType value) {
		type = value;
	}
}
