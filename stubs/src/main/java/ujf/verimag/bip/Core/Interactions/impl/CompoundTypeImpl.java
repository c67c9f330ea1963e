// Stand-in for the outside model library: implementation of CompoundType.
package ujf.verimag.bip.Core.Interactions.impl;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.impl.ComponentTypeImpl;
import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.CompoundType;
import ujf.verimag.bip.Core.Interactions.Connector;
import ujf.verimag.bip.Core.Interactions.PriorityRule;
import ujf.verimag.bip.Core.impl.ModelList;

/**
 * Only the subcomponent and connector lists set each part's compound type to this one when it is
 * added; rules added to the priority list get no such link.
 */
public class CompoundTypeImpl extends ComponentTypeImpl implements CompoundType {
	private final EList<Component> subcomponent = new ModelList<>(c -> ((PartElementImpl) c).setCompoundType(this), c -> {
		if (c.getCompoundType() == this)
			((PartElementImpl) c).setCompoundType(null);
	});
	private final EList<Connector> connector = new ModelList<>(c -> ((PartElementImpl) c).setCompoundType(this), c -> {
		if (c.getCompoundType() == this)
			((PartElementImpl) c).setCompoundType(null);
	});
	private final EList<PriorityRule> priorityRule = new ModelList<>();

	public EList<Component> getSubcomponent() {
		return subcomponent;
	}

	public EList<Connector> getConnector() {
		return connector;
	}

	public EList<PriorityRule> getPriorityRule() {
		return priorityRule;
	}
}
