// Stand-in for the outside model library: factory of blank expression elements.
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.impl.ExpressionsFactoryImpl;

public interface ExpressionsFactory {
	ExpressionsFactory eINSTANCE = new ExpressionsFactoryImpl();

	IntegerLiteral createIntegerLiteral();
	ArrayNavigationExpression createArrayNavigationExpression();
	FieldNavigationExpression createFieldNavigationExpression();
}
