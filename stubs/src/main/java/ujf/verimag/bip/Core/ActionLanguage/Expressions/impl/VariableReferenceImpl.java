// Stand-in for the outside model library: implementation of VariableReference.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.VariableReference;
import ujf.verimag.bip.Core.Behaviors.Variable;

/**
 * The setter only writes a plain field and fires no change notification, unlike EMF-generated
 * model classes.
 */
public class VariableReferenceImpl implements VariableReference {
	private Variable targetVariable;

	public Variable getTargetVariable() {
		return targetVariable;
	}

	public void setTargetVariable(Variable value) {
		targetVariable = value;
	}
}
