// Stand-in for the outside model library: implementation of DataParameter.
package ujf.verimag.bip.Core.Behaviors.impl;

import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.DataType;

/**
 * The setters only write plain fields and fire no change notifications, unlike EMF-generated model
 * classes.
 */
public class DataParameterImpl implements DataParameter {
	private String name;
	private DataType type;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public DataType getType() {
		return type;
	}

	public void setType(DataType value) {
		type = value;
	}
}
