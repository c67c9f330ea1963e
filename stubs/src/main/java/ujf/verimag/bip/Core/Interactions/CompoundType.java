// Stand-in for the outside model library: a compound type: component instances, connectors and priority rules.
package ujf.verimag.bip.Core.Interactions;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.ComponentType;

public interface CompoundType extends ComponentType {
	EList<Component> getSubcomponent();
	EList<Connector> getConnector();
	EList<PriorityRule> getPriorityRule();
}
