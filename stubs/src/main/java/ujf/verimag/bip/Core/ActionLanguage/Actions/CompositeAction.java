// Stand-in for the outside model library: actions executed in list order.
package ujf.verimag.bip.Core.ActionLanguage.Actions;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.Action;

public interface CompositeAction extends Action {
	EList<Action> getContent();
}
