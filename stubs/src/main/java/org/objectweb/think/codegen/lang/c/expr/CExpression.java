// Stand-in for the outside C code model library: a C expression (also usable as an expression statement).
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.CStatement;
import org.objectweb.think.codegen.lang.c.type.CType;

public interface CExpression<T extends CType> extends CStatement {
}
