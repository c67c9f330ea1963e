// Stand-in for the outside model library: a connector instance with its ordered ends.
package ujf.verimag.bip.Core.Interactions;

import org.eclipse.emf.common.util.EList;

public interface Connector extends PartElement {
	ConnectorType getType();
	void setType(ConnectorType value);
	EList<ActualPortParameter> getActualPort();
}
