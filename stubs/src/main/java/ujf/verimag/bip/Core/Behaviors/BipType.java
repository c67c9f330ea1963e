// Stand-in for the outside model library: a named type declared in a module.
package ujf.verimag.bip.Core.Behaviors;

import ujf.verimag.bip.Core.Modules.Module;

public interface BipType {
	String getName();
	void setName(String value);
	Module getModule();
}
