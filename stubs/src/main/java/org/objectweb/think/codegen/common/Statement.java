// Stand-in for the outside C code model library: root interface of every node of the C code model.
package org.objectweb.think.codegen.common;

import org.objectweb.think.codegen.lang.c.SourceInfo;

public interface Statement {
	/** File the node was parsed from (from the preprocessor line markers), or null for nodes built in memory. */
	SourceInfo getSourceInfo();
}
