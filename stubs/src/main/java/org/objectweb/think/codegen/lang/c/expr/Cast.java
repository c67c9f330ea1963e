// Stand-in for the outside C code model library: a type conversion; the converted value is a variable contained in it.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.common.var.VariableContainer;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class Cast<T extends CType> extends AbstractCExpression<T> implements VariableContainer<T> {
	private final T type;
	private final CExpression<?> expression;
	private final boolean implicit;

	/** @param implicit true for a conversion the source does not spell (printed as the castee alone) */
	public Cast(T type, CExpression<?> expression, boolean implicit) {
		this.type = type;
		this.expression = expression;
		this.implicit = implicit;
	}

	public T getType() {
		return type;
	}

	/** The castee. */
	public CExpression<?> getExpression() {
		return expression;
	}

	public boolean isImplicit() {
		return implicit;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
