// Stand-in for the outside C code model library: the void type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;

public class VoidT extends BasicType<CType> {
	/** @param specifiers the written keywords in reverse order; none means "void" */
	public VoidT(String... specifiers) {
		super(specifiers.length == 0 ? new String[] { "void" } : specifiers);
	}

	@Override
	protected String baseName() {
		return "void";
	}
}
