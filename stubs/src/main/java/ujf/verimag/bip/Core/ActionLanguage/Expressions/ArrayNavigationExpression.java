// Stand-in for the outside model library: navigated[index].
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

public interface ArrayNavigationExpression extends DataReference {
	DataReference getNavigated();
	void setNavigated(DataReference value);
	Expression getIndex();
	void setIndex(Expression value);
}
