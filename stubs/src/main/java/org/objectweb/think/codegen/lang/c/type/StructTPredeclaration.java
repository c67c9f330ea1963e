// Stand-in for the outside C code model library: a forward declaration "struct tag" of a struct or union.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;

public class StructTPredeclaration extends AbstractCStatement {
	private final StructTDeclaration declaration;

	public StructTPredeclaration(StructTDeclaration declaration) {
		this.declaration = declaration;
	}

	public StructTDeclaration getStructDeclaration() {
		return declaration;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
