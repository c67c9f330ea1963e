// Stand-in for the outside C code model library: a braced compound statement (also the base of loop and function bodies).
package org.objectweb.think.codegen.lang.c;

import org.objectweb.think.codegen.common.AbstractBlock;

public class CBlock extends AbstractBlock<CStatement> implements CStatement {
	@Override
	public void accept(CVisitor visitor) {
		visitor.visit((AbstractBlock<?>) this);
	}
}
