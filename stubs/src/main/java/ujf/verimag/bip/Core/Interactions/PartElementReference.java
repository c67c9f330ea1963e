// Stand-in for the outside model library: a reference to a part of a compound.
package ujf.verimag.bip.Core.Interactions;

public interface PartElementReference {
	PartElement getTargetPart();
	void setTargetPart(PartElement value);
}
