// Stand-in for the outside C code model library: where a node comes from (file named by the preprocessor line markers).
package org.objectweb.think.codegen.lang.c;

public class SourceInfo {
	public String fileName;

	public SourceInfo(String fileName) {
		this.fileName = fileName;
	}
}
