// Stand-in for the outside model library: a connector type: its ends and the optional port it exports.
package ujf.verimag.bip.Core.Interactions;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Behaviors.Port;

public interface ConnectorType extends BipType {
	EList<PortParameter> getPortParameter();
	Port getPort();
	void setPort(Port value);
}
