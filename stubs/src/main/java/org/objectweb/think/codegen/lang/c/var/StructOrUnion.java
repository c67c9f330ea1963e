// Stand-in for the outside C code model library: a union-typed variable or access path (container of its members).
package org.objectweb.think.codegen.lang.c.var;

import org.objectweb.think.codegen.common.var.VariableContainer;
import org.objectweb.think.codegen.lang.c.type.CType;

public class StructOrUnion extends CVariable implements VariableContainer<CType> {
	public StructOrUnion(String name, CType type) {
		super(name, type);
	}
}
