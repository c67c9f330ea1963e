// Stand-in for the outside model library: implementation of InteractionsFactory.
package ujf.verimag.bip.Core.Interactions.impl;

import ujf.verimag.bip.Core.Interactions.Component;
import ujf.verimag.bip.Core.Interactions.InteractionsFactory;

public class InteractionsFactoryImpl implements InteractionsFactory {
	public Component createComponent() {
		return new ComponentImpl();
	}
}
