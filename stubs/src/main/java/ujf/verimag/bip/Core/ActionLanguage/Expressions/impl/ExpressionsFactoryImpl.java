// Stand-in for the outside model library: implementation of ExpressionsFactory.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import ujf.verimag.bip.Core.ActionLanguage.Expressions.ArrayNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.ExpressionsFactory;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FieldNavigationExpression;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.IntegerLiteral;

/**
 * Builds plain objects directly, not EObjects registered through an EMF package as generated
 * factories do.
 */
public class ExpressionsFactoryImpl implements ExpressionsFactory {
	public IntegerLiteral createIntegerLiteral() {
		return new IntegerLiteralImpl();
	}

	public ArrayNavigationExpression createArrayNavigationExpression() {
		return new ArrayNavigationExpressionImpl();
	}

	public FieldNavigationExpression createFieldNavigationExpression() {
		return new FieldNavigationExpressionImpl();
	}
}
