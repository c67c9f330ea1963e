// Stand-in for the outside C code model library: one member of a struct initializer, printed ".field = value".
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CGenerator;

public class FieldAssignment {
	private final String fieldName;
	private final CExpression<?> value;

	public FieldAssignment(String fieldName, CExpression<?> value) {
		this.fieldName = fieldName;
		this.value = value;
	}

	public String getFieldName() {
		return fieldName;
	}

	public CExpression<?> getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "." + fieldName + " = " + CGenerator.toC(value);
	}
}
