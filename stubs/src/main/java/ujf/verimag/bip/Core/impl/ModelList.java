// Stand-in for the outside model library: the list behind every multi-valued feature (unique, with add/remove hooks for owner links).
package ujf.verimag.bip.Core.impl;

import java.util.function.Consumer;

import org.eclipse.emf.common.util.UniqueEList;

/** Adding an element already present does nothing; the hooks keep owner back-pointers up to date. */
public class ModelList<E> extends UniqueEList<E> {
	private static final long serialVersionUID = 1L;
	private final transient Consumer<? super E> added;
	private final transient Consumer<? super E> removed;

	public ModelList() {
		this(null, null);
	}

	public ModelList(Consumer<? super E> added, Consumer<? super E> removed) {
		this.added = added;
		this.removed = removed;
	}

	@Override
	protected void didAdd(int index, E element) {
		if (added != null && element != null)
			added.accept(element);
	}

	@Override
	protected void didRemove(int index, E element) {
		if (removed != null && element != null)
			removed.accept(element);
	}

	@Override
	protected void didSet(int index, E newElement, E oldElement) {
		didRemove(index, oldElement);
		didAdd(index, newElement);
	}
}
