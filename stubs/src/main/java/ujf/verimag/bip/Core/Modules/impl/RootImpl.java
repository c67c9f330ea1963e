// Stand-in for the outside model library: implementation of Root.
package ujf.verimag.bip.Core.Modules.impl;

import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Modules.Root;

/**
 * Setters here only store the value, unlike generated EMF classes, which also notify attached
 * adapters of each change.
 */
public class RootImpl implements Root {
	private String name;
	private ComponentType type;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public ComponentType getType() {
		return type;
	}

	public void setType(ComponentType value) {
		type = value;
	}
}
