// Stand-in for the outside C code model library: use of a variable or an access path (x, s.f, p->f, *p, a[i], (T)e).
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.var.CVariable;

public class CVariableExpression<T extends CType> extends AbstractCExpression<T> {
	private final CVariable var;

	public CVariableExpression(CVariable var) {
		this.var = var;
	}

	public CVariable getVar() {
		return var;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
