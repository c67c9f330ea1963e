// Stand-in for the outside C code model library: a GNU statement expression ({ ... }), as produced by assert().
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CBlock;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class CStatementExpression extends AbstractCExpression<CType> {
	private final CBlock block;

	public CStatementExpression(CBlock block) {
		this.block = block;
	}

	public CBlock getBlock() {
		return block;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
