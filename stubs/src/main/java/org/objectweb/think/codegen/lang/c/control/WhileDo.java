// Stand-in for the outside C code model library: the while loop; the loop itself is the block of its body statements.
package org.objectweb.think.codegen.lang.c.control;

import org.objectweb.think.codegen.lang.c.CBlock;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.type.CType;

public class WhileDo<T extends CType> extends CBlock {
	private final CExpression<?> condition;

	public WhileDo(CExpression<?> condition) {
		this.condition = condition;
	}

	public CExpression<?> getCondition() {
		return condition;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
