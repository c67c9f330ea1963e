// Stand-in for the outside C code model library: a C node that can be visited (statements, expressions, declarations).
package org.objectweb.think.codegen.lang.c;

import org.objectweb.think.codegen.common.Statement;

public interface CStatement extends Statement {
	void accept(CVisitor visitor);

	void setSourceInfo(SourceInfo sourceInfo);
}
