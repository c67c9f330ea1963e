// Stand-in for the outside model library: implementation of ConnectorType.
package ujf.verimag.bip.Core.Interactions.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.Behaviors.impl.BipTypeImpl;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.Interactions.PortParameter;
import ujf.verimag.bip.Core.impl.ModelList;

public class ConnectorTypeImpl extends BipTypeImpl implements ConnectorType {
	private final EList<PortParameter> portParameter = new ModelList<>();
	private Port port;

	public EList<PortParameter> getPortParameter() {
		return portParameter;
	}

	public Port getPort() {
		return port;
	}

	public void setPort(Port value) {
		port = value;
	}
}
