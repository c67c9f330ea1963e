// Stand-in for the outside C code model library: the float type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.FloatC;

public class FloatT extends BasicType<CType> {
	/** @param specifiers the written keywords in reverse order; none means "float" */
	public FloatT(String... specifiers) {
		super(specifiers.length == 0 ? new String[] { "float" } : specifiers);
	}

	@Override
	protected String baseName() {
		return "float";
	}

	@Override
	public CExpression<?> defaultValue() {
		return new FloatC("0.0");
	}
}
