// Stand-in for the outside model library: implementation of FunctionCallExpression.
package ujf.verimag.bip.Core.ActionLanguage.Expressions.impl;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.ActionLanguage.Expressions.FunctionCallExpression;
import ujf.verimag.bip.Core.Behaviors.Expression;

/**
 * The arguments sit in a plain BasicEList, which sends no notifications and does not make the
 * expressions children of this call, unlike the lists of EMF-generated model classes.
 */
public class FunctionCallExpressionImpl implements FunctionCallExpression {
	private String functionName;
	private final EList<Expression> actualData = new BasicEList<>();

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String value) {
		functionName = value;
	}

	public EList<Expression> getActualData() {
		return actualData;
	}
}
