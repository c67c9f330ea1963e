// Stand-in for the outside model library: a port declared inside an atom type, with the variables it exposes.
package ujf.verimag.bip.Core.Behaviors;

import org.eclipse.emf.common.util.EList;

public interface PortDefinition {
	String getName();
	void setName(String value);
	PortType getType();
	void setType(PortType value);
	EList<Variable> getExposedVariable();
	AtomType getAtomType();
}
