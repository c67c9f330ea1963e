// Stand-in for the outside C code model library: the do-while loop; the loop itself is the block of its body statements.
package org.objectweb.think.codegen.lang.c.control;

import org.objectweb.think.codegen.lang.c.CBlock;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.CExpression;

public class DoWhile extends CBlock {
	private CExpression<?> condition;

	public CExpression<?> getCondition() {
		return condition;
	}

	public void setCondition(CExpression<?> condition) {
		this.condition = condition;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
