// Stand-in for the outside C code model library: common base of the expression nodes.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.lang.c.AbstractCStatement;
import org.objectweb.think.codegen.lang.c.type.CType;

public abstract class AbstractCExpression<T extends CType> extends AbstractCStatement implements CExpression<T> {
}
