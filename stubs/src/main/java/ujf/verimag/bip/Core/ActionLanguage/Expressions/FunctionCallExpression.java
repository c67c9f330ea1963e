// Stand-in for the outside model library: a call fn(args...).
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import org.eclipse.emf.common.util.EList;
import ujf.verimag.bip.Core.Behaviors.Expression;

public interface FunctionCallExpression extends Expression {
	String getFunctionName();
	void setFunctionName(String value);
	EList<Expression> getActualData();
}
