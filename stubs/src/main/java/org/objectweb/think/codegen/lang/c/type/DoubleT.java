// Stand-in for the outside C code model library: the double (also long double and _FloatN) type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.FloatC;

public class DoubleT extends BasicType<CType> {
	/** @param specifiers the written keywords in reverse order; none means "double" */
	public DoubleT(String... specifiers) {
		super(specifiers.length == 0 ? new String[] { "double" } : specifiers);
	}

	@Override
	protected String baseName() {
		return "double";
	}

	@Override
	public CExpression<?> defaultValue() {
		return new FloatC("0.0");
	}
}
