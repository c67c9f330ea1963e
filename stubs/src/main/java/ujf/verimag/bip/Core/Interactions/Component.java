// Stand-in for the outside model library: a component instance with its positional actual parameters.
package ujf.verimag.bip.Core.Interactions;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.Expression;

public interface Component extends PartElement {
	ComponentType getType();
	void setType(ComponentType value);
	EList<Expression> getActualData();
}
