// Stand-in for the outside C code model library: common base of the non-block C nodes (keeps the source info).
package org.objectweb.think.codegen.lang.c;

public abstract class AbstractCStatement implements CStatement {
	private SourceInfo sourceInfo;

	@Override
	public SourceInfo getSourceInfo() {
		return sourceInfo;
	}

	@Override
	public void setSourceInfo(SourceInfo sourceInfo) {
		this.sourceInfo = sourceInfo;
	}
}
