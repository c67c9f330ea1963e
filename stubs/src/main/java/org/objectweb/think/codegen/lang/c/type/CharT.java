// Stand-in for the outside C code model library: the character type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.IntC;

public class CharT extends BasicType<CType> {
	/** @param specifiers the written keywords in reverse order; none means "char" */
	public CharT(String... specifiers) {
		super(specifiers.length == 0 ? new String[] { "char" } : specifiers);
	}

	@Override
	protected String baseName() {
		return "char";
	}

	@Override
	public CExpression<?> defaultValue() {
		return new IntC("0");
	}
}
