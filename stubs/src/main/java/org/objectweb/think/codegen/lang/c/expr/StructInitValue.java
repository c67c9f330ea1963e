// Stand-in for the outside C code model library: a brace initializer of a struct, one field assignment per member.
package org.objectweb.think.codegen.lang.c.expr;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.objectweb.think.codegen.lang.c.CVisitor;
import org.objectweb.think.codegen.lang.c.type.CType;

public class StructInitValue extends AbstractCExpression<CType> implements Iterable<FieldAssignment> {
	private final List<FieldAssignment> fields = new ArrayList<>();

	public void add(FieldAssignment field) {
		fields.add(field);
	}

	@Override
	public Iterator<FieldAssignment> iterator() {
		return fields.iterator();
	}

	@Override
	public void accept(CVisitor visitor) {
		visitor.visit(this);
	}
}
