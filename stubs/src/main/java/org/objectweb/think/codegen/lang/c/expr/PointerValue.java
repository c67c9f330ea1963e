// Stand-in for the outside C code model library: use of a pointer-typed variable or access path.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.var.CVariable;

public class PointerValue<T extends CType> extends CVariableExpression<T> {
	public PointerValue(CVariable var) {
		super(var);
	}
}
