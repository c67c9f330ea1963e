// Stand-in for the outside C code model library: the for loop; the loop itself is the block of its body statements.
package org.objectweb.think.codegen.lang.c.control;

import org.objectweb.think.codegen.lang.c.CBlock;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.type.CType;

public class For<T extends CType> extends CBlock {
	/** The init clause: expressions or declarations, printed as a comma list. */
	public static class ForInit extends CBlock {
	}

	/** The iteration clause: expressions, printed as a comma list. */
	public static class ForIter extends CBlock {
	}

	private final ForInit init = new ForInit();
	private final ForIter iter = new ForIter();
	private CExpression<?> condition;

	public ForInit getInit() {
		return init;
	}

	public ForIter getIter() {
		return iter;
	}

	/** The loop condition, null when absent. */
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
