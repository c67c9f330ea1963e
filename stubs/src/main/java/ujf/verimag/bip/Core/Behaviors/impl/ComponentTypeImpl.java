// Stand-in for the outside model library: common part of atom and compound types.
package ujf.verimag.bip.Core.Behaviors.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.Port;
import ujf.verimag.bip.Core.impl.ModelList;

public abstract class ComponentTypeImpl extends BipTypeImpl implements ComponentType {
	private final EList<Port> port = new ModelList<>();

	public EList<Port> getPort() {
		return port;
	}
}
