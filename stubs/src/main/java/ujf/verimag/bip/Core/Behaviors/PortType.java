// Stand-in for the outside model library: a port type with its data parameters.
package ujf.verimag.bip.Core.Behaviors;

import org.eclipse.emf.common.util.EList;

public interface PortType extends BipType {
	EList<DataParameter> getDataParameter();
}
