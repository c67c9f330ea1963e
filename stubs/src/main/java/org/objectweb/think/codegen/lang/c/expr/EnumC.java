// Stand-in for the outside C code model library: one enumeration constant with its optional value.
package org.objectweb.think.codegen.lang.c.expr;

public class EnumC {
	private final String name;
	private final CExpression<?> value;

	public EnumC(String name, CExpression<?> value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	/** The written value, null when the constant has no "=". */
	public CExpression<?> getValue() {
		return value;
	}
}
