// Stand-in for the outside C code model library: declaration of a named variable or function.
package org.objectweb.think.codegen.lang.c.var;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class CVariableDeclaration<T extends CType> extends AbstractCStatement {
	private String name;
	private final T type;
	private final CVariable var;
	private final List<String> storageSpecifiers = new ArrayList<>();
	private CVariableDeclaration<?> mainDeclaration;

	/** @param name null for an unnamed parameter or member */
	public CVariableDeclaration(String name, T type, CVariable var) {
		this.name = name;
		this.type = type;
		this.var = var;
		var.setDeclaration(this);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public T getType() {
		return type;
	}

	public CVariable getVar() {
		return var;
	}

	/** static, extern, inline, register, ... in written order; live list used by the printer. */
	public List<String> getStorageSpecifiers() {
		return storageSpecifiers;
	}

	/** True when the body-bearing declaration is another one. */
	public boolean isPredeclaration() {
		return mainDeclaration != null;
	}

	/** The declaration with the body, when this one is only a prototype; else null. */
	public CVariableDeclaration<?> getMainDeclaration() {
		return mainDeclaration;
	}

	public void setMainDeclaration(CVariableDeclaration<?> mainDeclaration) {
		this.mainDeclaration = mainDeclaration;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
