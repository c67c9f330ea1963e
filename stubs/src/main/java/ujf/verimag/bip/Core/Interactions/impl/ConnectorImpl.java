// Stand-in for the outside model library: implementation of Connector.
package ujf.verimag.bip.Core.Interactions.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Interactions.ActualPortParameter;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.ConnectorType;
import ujf.verimag.bip.Core.impl.ModelList;

/**
 * The setType setter only writes a plain field and fires no change notification, unlike
 * EMF-generated model classes.
 */
public class ConnectorImpl extends PartElementImpl implements Connector {
	private ConnectorType type;
	private final EList<ActualPortParameter> actualPort = new ModelList<>();

	public ConnectorType getType() {
		return type;
	}

	public void setType(ConnectorType value) {
		type = value;
	}

	public EList<ActualPortParameter> getActualPort() {
		return actualPort;
	}
}
