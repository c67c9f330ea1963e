// Stand-in for the outside C code model library: the short integer type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.IntC;

public class ShortT extends BasicType<CType> {
	/** @param specifiers the written keywords in reverse order; none means "short" */
	public ShortT(String... specifiers) {
		super(specifiers.length == 0 ? new String[] { "short" } : specifiers);
	}

	@Override
	protected String baseName() {
		return "short";
	}

	@Override
	public CExpression<?> defaultValue() {
		return new IntC("0");
	}
}
