// Stand-in for the outside C code model library: a function prototype (no body) or definition (with body).
package org.objectweb.think.codegen.lang.c.var;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;
import org.objectweb.think.codegen.lang.c.type.FunctionT;

public class FunctionDefinition<RetTypeClass extends CType> extends CVariableDeclaration<FunctionT<RetTypeClass>> {
	private FunctionBlock funcBlock;

	public FunctionDefinition(String name, FunctionT<RetTypeClass> type, CVariable var) {
		super(name, type, var);
	}

	/** The body; when there is none, null, or a new empty body if create is true. */
	public FunctionBlock getFuncBlock(boolean create) {
		if (funcBlock == null && create)
			funcBlock = new FunctionBlock();
		return funcBlock;
	}

	/** null makes the function print as a prototype. */
	public void setFuncBlock(FunctionBlock funcBlock) {
		this.funcBlock = funcBlock;
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
