// Stand-in for the outside model library: implementation of Port.
package ujf.verimag.bip.Core.Behaviors.impl;

import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;

/**
 * The setters only write plain fields and fire no change notifications, unlike EMF-generated model
 * classes.
 */
public class PortImpl implements Port {
	private String name;
	private PortType type;
	private PortDefinition portDefinition;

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

	public PortDefinition getPortDefinition() {
		return portDefinition;
	}

	public void setPortDefinition(PortDefinition value) {
		portDefinition = value;
	}
}
