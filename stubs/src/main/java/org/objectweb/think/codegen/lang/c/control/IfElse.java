// Stand-in for the outside C code model library: if/else; "else if" is an IfElse alone in the else block.
package org.objectweb.think.codegen.lang.c.control;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CBlock;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.type.CType;

public class IfElse<T extends CType> extends AbstractCStatement {
	/** A condition with the block run when it holds. */
	public static class IfBlock {
		public CBlock block;
		private final CExpression<?> condition;

		public IfBlock(CExpression<?> condition, CBlock block) {
			this.condition = condition;
			this.block = block;
		}

		public CExpression<?> getCondition() {
			return condition;
		}
	}

	private final List<IfBlock> blocks = new ArrayList<>();
	private final CBlock elseBlock;

	public IfElse(CExpression<?> condition, CBlock block, CBlock elseBlock) {
		blocks.add(new IfBlock(condition, block));
		this.elseBlock = elseBlock;
	}

	/** Exactly one IfBlock. */
	public List<IfBlock> getBlocks() {
		return blocks;
	}

	/** Never null: an empty block when the source has no else. */
	public CBlock getElseBlock() {
		return elseBlock;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
