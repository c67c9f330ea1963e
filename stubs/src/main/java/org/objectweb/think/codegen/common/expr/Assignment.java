// Stand-in for the outside C code model library: an assignment (=, +=, ...) used as a statement or an expression.
package org.objectweb.think.codegen.common.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.AbstractCExpression;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.CVariableExpression;
import org.objectweb.think.codegen.lang.c.type.CType;

public class Assignment<TypeClass extends CType> extends AbstractCExpression<TypeClass> {
	private final CVariableExpression<?> lvalue;
	private final String operator;
	private final CExpression<?> rvalue;

	public Assignment(CVariableExpression<?> lvalue, String operator, CExpression<?> rvalue) {
		this.lvalue = lvalue;
		this.operator = operator;
		this.rvalue = rvalue;
	}

	public CVariableExpression<?> getLvalue() {
		return lvalue;
	}

	public CExpression<?> getRvalue() {
		return rvalue;
	}

	/** The operator text: "=", "+=", "<<=", ... */
	public String getAssigType() {
		return operator;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
