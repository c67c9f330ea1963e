// Stand-in for the outside model library: a priority: the low connector yields to the high one.
package ujf.verimag.bip.Core.Interactions;

public interface PriorityRule {
	String getName();
	void setName(String value);
	Connector getLow();
	void setLow(Connector value);
	Connector getHigh();
	void setHigh(Connector value);
}
