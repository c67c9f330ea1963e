// Stand-in for the outside C code model library: a pointer type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;
import org.objectweb.think.codegen.lang.c.expr.IntC;

public class PointerT<T extends CType> extends BasicType<T> {
	private final T referencedType;

	public PointerT(T referencedType) {
		this.referencedType = referencedType;
	}

	public T getReferencedType() {
		return referencedType;
	}

	@Override
	public CExpression<?> defaultValue() {
		return new IntC("0");
	}
}
