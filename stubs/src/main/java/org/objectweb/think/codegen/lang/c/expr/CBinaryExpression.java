// Stand-in for the outside C code model library: a binary operator (arithmetic, relational, logical, bitwise, comma).
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class CBinaryExpression<T extends CType> extends AbstractCExpression<T> {
	private final String operator;
	private final CExpression<?> left;
	private final CExpression<?> right;

	public CBinaryExpression(String operator, CExpression<?> left, CExpression<?> right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	/** The operator token, e.g. "+", "<=", "&&". */
	public String getOperatorType() {
		return operator;
	}

	public CExpression<?> getLeftOperand() {
		return left;
	}

	public CExpression<?> getRightOperand() {
		return right;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
