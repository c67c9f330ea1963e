// Stand-in for the outside C code model library: the integer (also _Bool) type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.IntC;

public class IntT extends BasicType<CType> {
	/** @param specifiers the written keywords in reverse order; none means "int" */
	public IntT(String... specifiers) {
		super(specifiers.length == 0 ? new String[] { "int" } : specifiers);
	}

	@Override
	protected String baseName() {
		return "int";
	}

	@Override
	public CExpression<?> defaultValue() {
		return new IntC("0");
	}
}
