// Stand-in for the outside C code model library: a string literal (adjacent literals joined).
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class CString extends AbstractCExpression<CType> {
	private final String content;

	/** @param content the text between the quotes, escapes kept as written */
	public CString(String content) {
		this.content = content;
	}

	public String getString() {
		return content;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
