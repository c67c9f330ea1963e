// Stand-in for the outside C code model library: a literal constant kept as its source text.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public abstract class CPrimitiveConst<T extends CType> extends AbstractCExpression<T> {
	private final String val;

	protected CPrimitiveConst(String val) {
		this.val = val;
	}

	/** The literal as written, e.g. "10", "0x1F", "1.5f", "'a'". */
	public String getVal() {
		return val;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
