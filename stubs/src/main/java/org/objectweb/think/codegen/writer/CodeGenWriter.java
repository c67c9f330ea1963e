// Stand-in for the outside C code model library: where the C printer writes its text.
package org.objectweb.think.codegen.writer;

public interface CodeGenWriter {
	void write(String text);
}
