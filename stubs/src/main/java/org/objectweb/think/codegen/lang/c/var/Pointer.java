// Stand-in for the outside C code model library: a pointer-typed variable or access path (container of what it points to).
package org.objectweb.think.codegen.lang.c.var;

import org.objectweb.think.codegen.common.var.VariableContainer;
import org.objectweb.think.codegen.lang.c.type.CType;

public class Pointer<T extends CType> extends CVariable implements VariableContainer<T> {
	public Pointer(String name, CType type) {
		super(name, type);
	}
}
