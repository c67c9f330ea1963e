// Stand-in for the outside C code model library: writer that collects the printed C text in memory.
package org.objectweb.think.codegen.writer;

public class StringBufferCodeGenWriter implements CodeGenWriter {
	private final StringBuffer buffer = new StringBuffer();

	@Override
	public void write(String text) {
		buffer.append(text);
	}

	/** All text written so far. */
	@Override
	public String toString() {
		return buffer.toString();
	}
}
