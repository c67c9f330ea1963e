// Stand-in for the outside model library: implementation of PriorityRule.
package ujf.verimag.bip.Core.Interactions.impl;

import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.PriorityRule;

public class PriorityRuleImpl implements PriorityRule {
	private String name;
	private Connector low;
	private Connector high;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public Connector getLow() {
		return low;
	}

	public void setLow(Connector value) {
		low = value;
	}

	public Connector getHigh() {
		return high;
	}

	public void setHigh(Connector value) {
		high = value;
	}
}
