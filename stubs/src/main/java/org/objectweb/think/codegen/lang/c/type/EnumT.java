// Stand-in for the outside C code model library: an enumeration type, sharing the declaration of its tag.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.EnumC;
import org.objectweb.think.codegen.lang.c.expr.IntC;

public class EnumT extends BasicType<CType> {
	private final EnumTDeclaration enumDeclaration;
	private boolean definition;

	/** @param definition true where the source writes the constant list, which is then printed with the type */
	public EnumT(EnumTDeclaration enumDeclaration, boolean definition) {
		this.enumDeclaration = enumDeclaration;
		this.definition = definition;
	}

	public EnumTDeclaration getEnumDeclaration() {
		return enumDeclaration;
	}

	public boolean isDefinition() {
		return definition;
	}

	/** Constant names in declaration order. */
	public String[] getValues() {
		return enumDeclaration.getConstants().keySet().toArray(new String[0]);
	}

	public EnumC getValue(String name) {
		return enumDeclaration.getConstants().get(name);
	}

	@Override
	public CTypeDefinition getDeclaration() {
		return getTypeDef() != null ? getTypeDef() : enumDeclaration;
	}

	@Override
	public CTypeDefinition getTypeDefinition() {
		return getDeclaration();
	}

	@Override
	public CExpression<?> defaultValue() {
		return new IntC("0");
	}

	/** Copies never print the constant list. */
	@Override
	public EnumT copy() {
		EnumT t = (EnumT) super.copy();
		t.definition = false;
		return t;
	}
}
