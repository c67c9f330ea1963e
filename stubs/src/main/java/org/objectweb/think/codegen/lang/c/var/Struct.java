// Stand-in for the outside C code model library: a struct-typed variable or access path (container of its fields).
package org.objectweb.think.codegen.lang.c.var;

import org.objectweb.think.codegen.lang.c.type.CType;

public class Struct extends StructOrUnion {
	public Struct(String name, CType type) {
		super(name, type);
	}
}
