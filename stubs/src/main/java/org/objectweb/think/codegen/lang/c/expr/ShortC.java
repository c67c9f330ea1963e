// Stand-in for the outside C code model library: a short constant.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.type.ShortT;

public class ShortC extends CPrimitiveConst<ShortT> {
	public ShortC(String val) {
		super(val);
	}
}
