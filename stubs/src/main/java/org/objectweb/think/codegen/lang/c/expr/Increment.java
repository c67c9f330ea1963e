// Stand-in for the outside C code model library: prefix or postfix increment (++).
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class Increment<TypeClass extends CType> extends AbstractCExpression<TypeClass> {
	private final CExpression<?> varExpr;
	public boolean isPostfixed;

	public Increment(CExpression<?> varExpr, boolean isPostfixed) {
		this.varExpr = varExpr;
		this.isPostfixed = isPostfixed;
	}

	public CExpression<?> getVarExpr() {
		return varExpr;
	}

	public boolean isPostfixed() {
		return isPostfixed;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
