// Stand-in for the outside model library: turns a model expression into a C expression.
package ujf.verimag.bip.cxxcodegen;

import ujf.verimag.bip.Core.Behaviors.Expression;
import ujf.verimag.bip.bip2src.Reverse;
import ujf.verimag.bip.cgeneration.CConstruct;
import ujf.verimag.bip.cmodel.CExpression;

public class CxxExpressionGenerator {
	private final CConstruct construct;

	public CxxExpressionGenerator(CConstruct construct) {
		this.construct = construct;
	}

	/** Null for a null expression. */
	public CExpression generateExpr(Expression e) {
		return e == null ? null : construct.expression(Reverse.cText(e));
	}
}
