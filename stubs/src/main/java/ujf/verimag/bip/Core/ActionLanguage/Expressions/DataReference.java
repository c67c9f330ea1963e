// Stand-in for the outside model library: an expression that designates data (can be assigned).
package ujf.verimag.bip.Core.ActionLanguage.Expressions;

import ujf.verimag.bip.Core.Behaviors.Expression;

public interface DataReference extends Expression {
}
