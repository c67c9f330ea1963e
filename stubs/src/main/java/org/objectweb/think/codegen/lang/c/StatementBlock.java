// Stand-in for the outside C code model library: top-level list of statements (a translation unit or a code fragment).
package org.objectweb.think.codegen.lang.c;

public class StatementBlock extends BasicBlock {
	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
