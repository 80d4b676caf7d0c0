/*
 * Gives a Map.Entry view of one slot of a LinkedMap, reading the key and value by index from the
 * map's parallel keys and values arrays rather than holding copies. It therefore reflects whatever
 * the map currently stores at that index, and setValue writes back into the map after the map's
 * mutability check.
 */
package app.collect.core;

import app.runtime.Checks;

import java.util.Map;

public final class MapEntry implements Map.Entry {
    public final LinkedMap map;
    public final int index;

    public MapEntry(LinkedMap map, int index) {
		this.map = map;
		this.index = index;
	}

	@Override
	public final Object getKey() {
		return this.map.keys[this.index];
	}

	@Override
	public final Object getValue() {
		Object[] objArr = this.map.values;
		return objArr[this.index];
	}

	@Override
	public final Object setValue(Object obj) {
		LinkedMap map = this.map;
		map.checkIsMutable();
		Object[] objArr = map.values;
		// The values array is allocated lazily, sized like the keys array.
		if (objArr == null) {
			int length = map.keys.length;
			if (length < 0) {
				throw new IllegalArgumentException("capacity must be non-negative.");
			}
			objArr = new Object[length];
			map.values = objArr;
		}
		// Replaces the value in place and returns the previous one, which is null for a slot never
		// set.
		int i = this.index;
		Object obj2 = objArr[i];
		objArr[i] = obj;
		return obj2;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj instanceof Map.Entry) {
			Map.Entry entry = (Map.Entry) obj;
			if (Checks.areEqual(entry.getKey(), getKey()) && Checks.areEqual(entry.getValue(), getValue())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final int hashCode() {
		Object key = getKey();
		int i = 0;
		// A null key or value hashes as 0, so an entry with key "a" and a null value hashes to
		// "a".hashCode() ^ 0.
		int hashCode = key != null ? key.hashCode() : 0;
		Object value = getValue();
		if (value != null) {
			i = value.hashCode();
		}
		return hashCode ^ i;
	}

	@Override
	public final String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getKey());
		sb.append('=');
		sb.append(getValue());
		return sb.toString();
	}
}
