// Stand-in for the outside C code model library: an integer literal (suffixes kept).
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.type.IntT;

public class IntC extends CPrimitiveConst<IntT> {
	public IntC(String val) {
		super(val);
	}
}
