package ujf.verimag.bip.codegen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.FunctionCall;

/**
 * Base of the visitors that turn C code into BIP: it holds the interaction points, the functions
 * whose calls are interactions with the environment of the atom.
 */
public class CBipVisitor implements CVisitor {

	protected List<InteractionPoint> interactionPoints = new ArrayList<InteractionPoint>();

	public void addInteractionMethod(InteractionPoint... points) {
		Collections.addAll(interactionPoints, points);
	}

	/**
	 * True when the called function is a registered interaction point. The call must have a
	 * related variable.
	 */
	protected boolean matchAnyFunctionCall(FunctionCall<?> fc) {
		return getMatchForFunctionCall(fc) != null;
	}

	/**
	 * The interaction point named like the called function, or null.
	 */
	protected InteractionPoint getMatchForFunctionCall(FunctionCall<?> fc) {
		String name = fc.getRelatedVariable().getLocalName();
		for (InteractionPoint point : interactionPoints)
			if (point.getName().equals(name))
				return point;
		return null;
	}

}
