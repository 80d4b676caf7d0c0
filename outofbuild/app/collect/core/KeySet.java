/*
 * Presents the keys of a LinkedMap as a mutable Set that keeps no state of its own. Size, lookup,
 * insertion, removal, clearing and iteration all go to the shared map, so a change made through
 * either object shows in the other. The bulk operations run the map's mutability check and then
 * use the base class.
 */
package app.collect.core;

import app.collect.MutableSetBase;

import java.io.NotSerializableException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;

public final class KeySet extends MutableSetBase implements Serializable {
	public final LinkedMap map;

    public KeySet() {
		this(new LinkedMap());
	}

    public KeySet(LinkedMap map) {
		super(0);
		this.map = map;
	}

	// Only a fully built map can be serialized; it is written through a proxy object.
	private final Object writeReplace() throws NotSerializableException {
		if (!this.map.isReadOnly) {
			throw new NotSerializableException("The set cannot be serialized while it is being built.");
		}
		return new ListItemHolder(this, 1);
	}

	@Override
	public final int getSize() {
		return this.map.size;
	}

	@Override
	public final boolean contains(Object element) {
		return this.map.containsKey(element);
	}

	@Override
	public final boolean add(Object element) {
		// A non-negative result from addKey counts as a change; a negative one counts as no
		// change.
		return this.map.addKey(element) >= 0;
	}

	@Override
	public final boolean remove(Object element) {
		LinkedMap map = this.map;
		map.checkIsMutable();
		// A negative index from findKey means the element is absent, so nothing is removed and
		// false is returned; otherwise the key at that index is removed and true is returned.
		int i = map.findKey(element);
		if (i < 0) {
			i = -1;
		}
        else {
			map.removeKeyAt(i);
		}
		return i >= 0;
	}

	@Override
	public final Iterator iterator() {
		LinkedMap map = this.map;
		return new ClickListeners(map, 1);
	}

	@Override
	public final void clear() {
		this.map.clear();
	}

	@Override
	public final boolean isEmpty() {
		return this.map.isEmpty();
	}

	@Override
	public final boolean retainAll(Collection collection) {
		// The map's mutability check runs before the inherited bulk operation starts.
		this.map.checkIsMutable();
		return super.retainAll(collection);
	}

	@Override
	public final boolean removeAll(Collection collection) {
		this.map.checkIsMutable();
		return super.removeAll(collection);
	}

	@Override
	public final boolean addAll(Collection collection) {
		this.map.checkIsMutable();
		return super.addAll(collection);
	}
}
