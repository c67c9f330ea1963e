// Stand-in for the outside model library: common part of every type: name and owning module (set by Module.getBipType()).
package ujf.verimag.bip.Core.Behaviors.impl;

import ujf.verimag.bip.Core.Behaviors.BipType;
import ujf.verimag.bip.Core.Modules.Module;

public abstract class BipTypeImpl implements BipType {
	private String name;
	private Module module;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public Module getModule() {
		return module;
	}

	public void setModule(Module value) {
		module = value;
	}
}
