// Stand-in for the outside C code model library: a function call, as a statement or an expression.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.common.var.Variable;
import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class FunctionCall<T extends CType> extends AbstractCExpression<T> {
	private final CExpression<?> function;
	private final ArgumentBlock arguments;
	private final Variable relatedVariable;

	public FunctionCall(CExpression<?> function, ArgumentBlock arguments, Variable relatedVariable) {
		this.function = function;
		this.arguments = arguments;
		this.relatedVariable = relatedVariable;
	}

	/** The called expression; a CVariableExpression for a direct call. */
	public CExpression<?> getFunction() {
		return function;
	}

	public ArgumentBlock getArguments() {
		return arguments;
	}

	/** The variable of the called function, null for calls through pointers. */
	public Variable getRelatedVariable() {
		return relatedVariable;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
