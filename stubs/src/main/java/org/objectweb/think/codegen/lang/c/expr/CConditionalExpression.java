// Stand-in for the outside C code model library: the conditional operator c ? a : b.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class CConditionalExpression extends AbstractCExpression<CType> {
	private final CExpression<?> condition;
	private final CExpression<?> whenTrue;
	private final CExpression<?> whenFalse;

	public CConditionalExpression(CExpression<?> condition, CExpression<?> whenTrue, CExpression<?> whenFalse) {
		this.condition = condition;
		this.whenTrue = whenTrue;
		this.whenFalse = whenFalse;
	}

	public CExpression<?> getCondition() {
		return condition;
	}

	public CExpression<?> getTrueExpression() {
		return whenTrue;
	}

	public CExpression<?> getFalseExpression() {
		return whenFalse;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
