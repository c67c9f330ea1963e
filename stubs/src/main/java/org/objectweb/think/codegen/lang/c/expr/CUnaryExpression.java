// Stand-in for the outside C code model library: a prefix operator (- + ! ~) applied to an operand.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class CUnaryExpression<T extends CType> extends AbstractCExpression<T> {
	private final String operator;
	private final CExpression<?> operand;

	public CUnaryExpression(String operator, CExpression<?> operand) {
		this.operator = operator;
		this.operand = operand;
	}

	public String getOperator() {
		return operator;
	}

	public CExpression<?> getOperand() {
		return operand;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
