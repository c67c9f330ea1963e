// Stand-in for the outside model library: a reference to a variable.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Variable;

public interface VariableReference extends DataReference {
	Variable getTargetVariable();
	void setTargetVariable(Variable value);
}
