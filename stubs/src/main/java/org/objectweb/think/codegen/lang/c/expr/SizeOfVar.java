// Stand-in for the outside C code model library: sizeof applied to a variable or access path.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.var.CVariable;

public class SizeOfVar extends AbstractCExpression<CType> {
	private final CVariable variable;

	public SizeOfVar(CVariable variable) {
		this.variable = variable;
	}

	public CVariable getVariable() {
		return variable;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
