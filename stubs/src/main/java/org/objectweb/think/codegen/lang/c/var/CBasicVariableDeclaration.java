// Stand-in for the outside C code model library: declaration of a variable, parameter or struct member.
package org.objectweb.think.codegen.lang.c.var;

import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.type.CType;

public class CBasicVariableDeclaration<T extends CType> extends CVariableDeclaration<T> {
	private CExpression<?> bitWidth;

	public CBasicVariableDeclaration(String name, T type, CVariable var) {
		super(name, type, var);
	}

	/** The width of a bit-field member, else null. */
	public CExpression<?> getBitWidth() {
		return bitWidth;
	}

	public void setBitWidth(CExpression<?> bitWidth) {
		this.bitWidth = bitWidth;
	}
}
