// Stand-in for the outside C code model library: something that names a type (typedef, struct/enum declaration, built-in).
package org.objectweb.think.codegen.lang.c.type;

public interface CTypeDefinition {
	String getName();

	String getUserName();
}
