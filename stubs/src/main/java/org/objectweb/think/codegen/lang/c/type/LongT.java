// Stand-in for the outside C code model library: the long integer ("int" is not kept in the specifiers) type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.IntC;

public class LongT extends BasicType<CType> {
	/** @param specifiers the written keywords in reverse order; none means "long" */
	public LongT(String... specifiers) {
		super(specifiers.length == 0 ? new String[] { "long" } : specifiers);
	}

	@Override
	protected String baseName() {
		return "long";
	}

	@Override
	public CExpression<?> defaultValue() {
		return new IntC("0");
	}
}
