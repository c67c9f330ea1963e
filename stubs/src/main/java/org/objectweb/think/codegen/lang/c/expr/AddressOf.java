// Stand-in for the outside C code model library: the address-of operator applied to a variable or access path.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.var.CVariable;

public class AddressOf extends AbstractCExpression<CType> {
	private final CVariable var;

	public AddressOf(CVariable var) {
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
