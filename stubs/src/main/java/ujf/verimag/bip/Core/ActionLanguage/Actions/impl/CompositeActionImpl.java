// Stand-in for the outside model library: implementation of CompositeAction.
package ujf.verimag.bip.Core.ActionLanguage.Actions.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.ActionLanguage.Actions.CompositeAction;
import ujf.verimag.bip.Core.Behaviors.Action;

/**
 * A plain BasicEList, so adding actions sends no EMF notifications.
 */
public class CompositeActionImpl implements CompositeAction {
	private final EList<Action> content = new BasicEList<>();

	public EList<Action> getContent() {
		return content;
	}
}
