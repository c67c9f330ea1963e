// Stand-in for the outside model library: implementation of PortType.
package ujf.verimag.bip.Core.Behaviors.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.impl.ModelList;

public class PortTypeImpl extends BipTypeImpl implements PortType {
	private final EList<DataParameter> dataParameter = new ModelList<>();

	public EList<DataParameter> getDataParameter() {
		return dataParameter;
	}
}
