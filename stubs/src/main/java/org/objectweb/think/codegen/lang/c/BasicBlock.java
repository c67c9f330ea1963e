// Stand-in for the outside C code model library: a list of C statements printed without braces.
package org.objectweb.think.codegen.lang.c;

import org.objectweb.think.codegen.common.AbstractBlock;

public class BasicBlock extends AbstractBlock<CStatement> implements CStatement {
	@Override
	public void accept(CVisitor visitor) {
		visitor.visit((AbstractBlock<?>) this);
	}
}
