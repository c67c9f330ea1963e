// Stand-in for the outside C code model library: the switch statement, one block per case label.
package org.objectweb.think.codegen.lang.c.control;

import java.util.Vector;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CBlock;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.CExpression;

public class SwitchCase extends AbstractCStatement {
	/** The statements following one case label (break included); value is null for default. */
	public static class CaseBlock extends CBlock {
		public CExpression<?> value;

		public CaseBlock(CExpression<?> value) {
			this.value = value;
		}
	}

	private final CExpression<?> switchValue;
	private final Vector<CaseBlock> blocks = new Vector<>();

	public SwitchCase(CExpression<?> switchValue) {
		this.switchValue = switchValue;
	}

	public CExpression<?> getSwitchValue() {
		return switchValue;
	}

	public Vector<CaseBlock> getBlocks() {
		return blocks;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
