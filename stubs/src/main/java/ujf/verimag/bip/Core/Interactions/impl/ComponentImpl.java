// Stand-in for the outside model library: implementation of Component.
package ujf.verimag.bip.Core.Interactions.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.ComponentType;
import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.Core.Interactions.Component;

/**
 * The actual data sit in a plain BasicEList, which sends no notifications and does not make the
 * expressions children of this component, unlike the lists of EMF-generated model classes.
 */
public class ComponentImpl extends PartElementImpl implements Component {
	private ComponentType type;
	private final EList<Expression> actualData = new BasicEList<>();

	public ComponentType getType() {
		return type;
	}

	public void setType(ComponentType value) {
		type = value;
	}

	public EList<Expression> getActualData() {
		return actualData;
	}
}
