// Stand-in for the outside C code model library: the body of a function definition.
package org.objectweb.think.codegen.lang.c.var;

import org.objectweb.think.codegen.lang.c.CBlock;

public class FunctionBlock extends CBlock {
}
