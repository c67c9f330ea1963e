// Stand-in for the outside model library: implementation of PartElementReference.
package ujf.verimag.bip.Core.Interactions.impl;

import ujf.verimag.bip.Core.Interactions.PartElement;
import ujf.verimag.bip.Core.Interactions.PartElementReference;

public class PartElementReferenceImpl implements PartElementReference {
	private PartElement targetPart;

	public PartElement getTargetPart() {
		return targetPart;
	}

	public void setTargetPart(PartElement value) {
		targetPart = value;
	}
}
