// Stand-in for the outside C code model library: the break statement.
package org.objectweb.think.codegen.lang.c.control;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;

public class Break extends AbstractCStatement {
	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
