// Stand-in for the outside C code model library: a typedef statement, holding the declaration of the aliased type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.var.CVariableDeclaration;

public class TypeDef<TypeClass extends CType> extends AbstractCStatement implements CTypeDefinition {
	private final CVariableDeclaration<TypeClass> variableDeclaration;

	public TypeDef(CVariableDeclaration<TypeClass> variableDeclaration) {
		this.variableDeclaration = variableDeclaration;
	}

	/** Declaration of the typedef name with the aliased type. */
	public CVariableDeclaration<TypeClass> getVariableDeclaration() {
		return variableDeclaration;
	}

	@Override
	public String getName() {
		return variableDeclaration.getName();
	}

	@Override
	public String getUserName() {
		return variableDeclaration.getName();
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
