// Stand-in for the outside model library: factory of blank interaction elements.
package ujf.verimag.bip.Core.Interactions;

import ujf.verimag.bip.Core.Interactions.impl.InteractionsFactoryImpl;

public interface InteractionsFactory {
	InteractionsFactory eINSTANCE = new InteractionsFactoryImpl();

	Component createComponent();
}
