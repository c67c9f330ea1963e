// Stand-in for the outside C code model library: marks what an access-path variable lives in (struct, pointer, array, cast).
package org.objectweb.think.codegen.common.var;

public interface VariableContainer<T> {
}
