// Stand-in for the outside model library: implementation of PortDefinition.
package ujf.verimag.bip.Core.Behaviors.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.PortType;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.impl.ModelList;

/**
 * The setters, including the public setAtomType, only write plain fields and fire no change
 * notifications, unlike EMF-generated model classes.
 */
public class PortDefinitionImpl implements PortDefinition {
	private String name;
	private PortType type;
	private final EList<Variable> exposedVariable = new ModelList<>();
	private AtomType atomType;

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

	public EList<Variable> getExposedVariable() {
		return exposedVariable;
	}

	public AtomType getAtomType() {
		return atomType;
	}

	public void setAtomType(AtomType value) {
		atomType = value;
	}
}
