// Stand-in for the outside C code model library: sizeof applied to a type name.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class SizeOfType extends AbstractCExpression<CType> {
	private final CType relatedType;

	public SizeOfType(CType relatedType) {
		this.relatedType = relatedType;
	}

	public CType getRelatedType() {
		return relatedType;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
