// Stand-in for the outside C code model library: an array-typed variable or access path (container of its elements).
package org.objectweb.think.codegen.lang.c.var;

import java.util.HashMap;
import java.util.Map;

import org.objectweb.think.codegen.common.var.VariableContainer;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.type.CType;

public class Array<T extends CType> extends CVariable implements VariableContainer<T> {
	/** Element variable to its subscript expression. */
	public final Map<CVariable, CExpression<?>> elementIndex = new HashMap<>();

	public Array(String name, CType type) {
		super(name, type);
	}
}
