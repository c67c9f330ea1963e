// Stand-in for the outside C code model library: a named variable of the code model.
package org.objectweb.think.codegen.common.var;

public interface Variable {
	/** The identifier; null for unnamed access paths such as *p or a[i]. */
	String getLocalName();
}
