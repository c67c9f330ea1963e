// Stand-in for the outside C code model library: an array type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import org.objectweb.think.codegen.lang.c.expr.CExpression;

public class ArrayT<T extends CType> extends BasicType<T> {
	private final T elementType;
	private CExpression<?> sizeExpr;

	public ArrayT(T elementType, CExpression<?> sizeExpr) {
		this.elementType = elementType;
		this.sizeExpr = sizeExpr;
	}

	public T getElementType() {
		return elementType;
	}

	/** The size as written, or counted from the initializer for "[]"; null when unknown. */
	public CExpression<?> getSizeExpr() {
		return sizeExpr;
	}

	public void setSizeExpr(CExpression<?> sizeExpr) {
		this.sizeExpr = sizeExpr;
	}
}
