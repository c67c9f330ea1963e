// Stand-in for the outside C code model library: a brace initializer of an array.
package org.objectweb.think.codegen.lang.c.expr;

import java.util.ArrayList;
import java.util.List;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class ArrayInitValue extends AbstractCExpression<CType> {
	private final List<CExpression<?>> elements = new ArrayList<>();

	public int size() {
		return elements.size();
	}

	public CExpression<?> get(int index) {
		return elements.get(index);
	}

	public void add(CExpression<?> element) {
		elements.add(element);
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
