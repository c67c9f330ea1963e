// Stand-in for the outside model library: common part of component instances and connectors: name and owning compound (set by CompoundType lists).
package ujf.verimag.bip.Core.Interactions.impl;

import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.PartElement;

public abstract class PartElementImpl implements PartElement {
	private String name;
	private CompoundType compoundType;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public CompoundType getCompoundType() {
		return compoundType;
	}

	public void setCompoundType(CompoundType value) {
		compoundType = value;
	}
}
