// Stand-in for the outside C code model library: the return statement.
package org.objectweb.think.codegen.lang.c.control;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.type.CType;

public class Return<T extends CType> extends AbstractCStatement {
	private final CExpression<?> returnExpr;

	public Return(CExpression<?> returnExpr) {
		this.returnExpr = returnExpr;
	}

	/** The returned value, null for "return;". */
	public CExpression<?> getReturnExpr() {
		return returnExpr;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
