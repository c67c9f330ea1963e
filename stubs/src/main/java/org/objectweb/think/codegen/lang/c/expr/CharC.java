// Stand-in for the outside C code model library: a character literal, quotes included.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.type.CharT;

public class CharC extends CPrimitiveConst<CharT> {
	public CharC(String val) {
		super(val);
	}
}
