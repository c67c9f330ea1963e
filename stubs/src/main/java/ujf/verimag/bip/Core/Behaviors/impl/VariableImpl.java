// Stand-in for the outside model library: implementation of Variable.
package ujf.verimag.bip.Core.Behaviors.impl;

import ujf.verimag.bip.Core.Behaviors.DataType;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Behaviors.Variable;

/**
 * The setters only write plain fields and fire no change notifications, unlike EMF-generated model
 * classes.
 */
public class VariableImpl implements Variable {
	private String name;
	private DataType type;
	private Expression initialValue;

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

	public Expression getInitialValue() {
		return initialValue;
	}

	public void setInitialValue(Expression value) {
		initialValue = value;
	}
}
