// Stand-in for the outside C code model library: a C type.
package org.objectweb.think.codegen.lang.c.type;

import org.objectweb.think.codegen.lang.c.expr.CExpression;

public interface CType {
	/** The spelling used: the typedef name for a typedef'd type, "struct tag" for a struct, else the C type name. */
	String getAliasName();

	/** The TypeDef for a type named through a typedef (StructT: its struct declaration); may be null. */
	CTypeDefinition getDeclaration();

	/** Zero of the type (an IntC for integer, enum and pointer types, a FloatC for floating types), else null. */
	CExpression<?> defaultValue();
}
