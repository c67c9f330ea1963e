// Stand-in for the outside C code model library: the goto statement.
package org.objectweb.think.codegen.lang.c.control;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;

public class Goto extends AbstractCStatement {
	private final String label;

	public Goto(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
