// Stand-in for the outside model library: a part of a compound type: a component instance or a connector.
package ujf.verimag.bip.Core.Interactions;

public interface PartElement {
	String getName();
	void setName(String value);
	CompoundType getCompoundType();
}
