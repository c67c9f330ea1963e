// Stand-in for the outside C code model library: use of a array-typed variable or access path.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.var.CVariable;

public class ArrayValue<T extends CType> extends CVariableExpression<T> {
	public ArrayValue(CVariable var) {
		super(var);
	}
}
