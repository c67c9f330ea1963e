// Stand-in for the outside C code model library: a struct or union type, sharing the declaration of its tag.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;

public class StructT extends BasicType<CType> {
	private final StructTDeclaration declaration;
	private boolean definition;

	/** @param definition true where the source writes the member list, which is then printed with the type */
	public StructT(StructTDeclaration declaration, boolean definition) {
		this.declaration = declaration;
		this.definition = definition;
	}

	@Override
	public StructTDeclaration getDeclaration() {
		return declaration;
	}

	public boolean isDefinition() {
		return definition;
	}

	/** The typedef name, else "struct tag" (an anonymous struct: the typedef naming it, if any); never the member list. */
	@Override
	public String getAliasName() {
		if (getTypeDef() != null)
			return getTypeDef().getName();
		return declaration.getUserName() == null && declaration.getTypedefName() != null ? declaration.getTypedefName()
				: declaration.getName();
	}

	@Override
	public CTypeDefinition getTypeDefinition() {
		return getTypeDef() != null ? getTypeDef() : declaration;
	}

	/** Copies never print the member list. */
	@Override
	public StructT copy() {
		StructT t = (StructT) super.copy();
		t.definition = false;
		return t;
	}
}
