// Stand-in for the outside C code model library: the argument list of a function call.
package org.objectweb.think.codegen.lang.c.expr;

import org.objectweb.think.codegen.common.AbstractBlock;

public class ArgumentBlock extends AbstractBlock<CExpression<?>> {
}
