// Stand-in for the outside C code model library: prefix or postfix decrement (--).
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class Decrement<TypeClass extends CType> extends AbstractCExpression<TypeClass> {
	private final CExpression<?> varExpr;
	public boolean isPostfixed;

	public Decrement(CExpression<?> varExpr, boolean isPostfixed) {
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
