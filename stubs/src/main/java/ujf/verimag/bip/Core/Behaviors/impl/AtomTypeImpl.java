// Stand-in for the outside model library: implementation of AtomType.
package ujf.verimag.bip.Core.Behaviors.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.AtomType;
import ujf.verimag.bip.Core.Behaviors.Behavior;
import ujf.verimag.bip.Core.Behaviors.DataParameter;
import ujf.verimag.bip.Core.Behaviors.PortDefinition;
import ujf.verimag.bip.Core.Behaviors.Variable;
import ujf.verimag.bip.Core.Modules.Declaration;
import ujf.verimag.bip.Core.impl.ModelList;

/**
 * The setBehavior setter only writes a plain field and fires no change notification, unlike
 * EMF-generated model classes.
 */
public class AtomTypeImpl extends ComponentTypeImpl implements AtomType {
	private Behavior behavior;
	private final EList<PortDefinition> portDefinition = new ModelList<>(d -> ((PortDefinitionImpl) d).setAtomType(this), d -> {
		if (d.getAtomType() == this)
			((PortDefinitionImpl) d).setAtomType(null);
	});
	private final EList<Variable> variable = new ModelList<>();
	private final EList<Declaration> declaration = new ModelList<>();
	private final EList<DataParameter> dataParameter = new ModelList<>();

	public Behavior getBehavior() {
		return behavior;
	}

	public void setBehavior(Behavior value) {
		behavior = value;
	}

	public EList<PortDefinition> getPortDefinition() {
		return portDefinition;
	}

	public EList<Variable> getVariable() {
		return variable;
	}

	public EList<Declaration> getDeclaration() {
		return declaration;
	}

	public EList<DataParameter> getDataParameter() {
		return dataParameter;
	}
}
