// Stand-in for the outside model library: an atomic component type: parameters, variables, port definitions, exported ports, declarations and a behaviour.
package ujf.verimag.bip.Core.Behaviors;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Modules.Declaration;

public interface AtomType extends ComponentType {
	Behavior getBehavior();
	void setBehavior(Behavior value);
	EList<PortDefinition> getPortDefinition();
	EList<Variable> getVariable();
	EList<Declaration> getDeclaration();
	EList<DataParameter> getDataParameter();
}
