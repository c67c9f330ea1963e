// Stand-in for the outside C code model library: ordered list of nodes; equality is identity.
package org.objectweb.think.codegen.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.objectweb.think.codegen.lang.c.SourceInfo;

public abstract class AbstractBlock<S extends Statement> implements Statement, Iterable<S> {
	private final List<S> elements = new ArrayList<>();
	private SourceInfo sourceInfo;

	public int size() {
		return elements.size();
	}

	public S get(int index) {
		return elements.get(index);
	}

	public boolean add(S element) {
		return elements.add(element);
	}

	public S set(int index, S element) {
		return elements.set(index, element);
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public void clear() {
		elements.clear();
	}

	@Override
	public Iterator<S> iterator() {
		return elements.iterator();
	}

	@Override
	public SourceInfo getSourceInfo() {
		return sourceInfo;
	}

	public void setSourceInfo(SourceInfo sourceInfo) {
		this.sourceInfo = sourceInfo;
	}
}
