// Stand-in for the outside C code model library: a statement label.
package org.objectweb.think.codegen.lang.c.control;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.CVisitor;

public class Label extends AbstractCStatement {
	private final String label;

	public Label(String label) {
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
