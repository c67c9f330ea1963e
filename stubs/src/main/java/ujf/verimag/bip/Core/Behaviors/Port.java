// Stand-in for the outside model library: an exported port; for an atom type getPortDefinition() is the exported definition, otherwise null.
package ujf.verimag.bip.Core.Behaviors;

public interface Port {
	String getName();
	void setName(String value);
	PortType getType();
	void setType(PortType value);
	PortDefinition getPortDefinition();
	void setPortDefinition(PortDefinition value);
}
