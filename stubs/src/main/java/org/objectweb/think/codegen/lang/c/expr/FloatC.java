// Stand-in for the outside C code model library: a floating literal.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.type.FloatT;

public class FloatC extends CPrimitiveConst<FloatT> {
	public FloatC(String val) {
		super(val);
	}
}
