// Stand-in for the outside C code model library: a function type (return type and parameter declarations).
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.common.type.BasicType;
import java.util.List;

import org.objectweb.think.codegen.lang.c.var.CBasicVariableDeclaration;

public class FunctionT<R extends CType> extends BasicType<R> {
	private final R returnType;
	private final List<CBasicVariableDeclaration<?>> parameters;
	private final boolean variadic;
	private final boolean voidParameters;

	/** @param voidParameters true when the list is written "(void)" */
	public FunctionT(R returnType, List<CBasicVariableDeclaration<?>> parameters, boolean variadic,
			boolean voidParameters) {
		this.returnType = returnType;
		this.parameters = parameters;
		this.variadic = variadic;
		this.voidParameters = voidParameters;
	}

	public R getReturnType() {
		return returnType;
	}

	/** The parameter declarations; empty for "(void)". */
	public List<CBasicVariableDeclaration<?>> getParameters() {
		return parameters;
	}

	public boolean isVariadic() {
		return variadic;
	}

	public boolean hasVoidParameters() {
		return voidParameters;
	}
}
