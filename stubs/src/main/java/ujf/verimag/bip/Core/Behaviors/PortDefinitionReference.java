// Stand-in for the outside model library: a reference to a port definition (the trigger of a transition).
package ujf.verimag.bip.Core.Behaviors;

public interface PortDefinitionReference {
	PortDefinition getTarget();
	void setTarget(PortDefinition value);
}
