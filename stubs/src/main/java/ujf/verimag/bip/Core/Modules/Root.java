// Stand-in for the outside model library: the top instance of a system.
package ujf.verimag.bip.Core.Modules;

import ujf.verimag.bip.Core.Behaviors.ComponentType;

public interface Root {
	String getName();
	void setName(String value);
	ComponentType getType();
	void setType(ComponentType value);
}
