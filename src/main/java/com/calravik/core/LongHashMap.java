/*
 * Backs a LongMap with a HashMap keyed by boxed Long, so each put and each getKey converts between
 * long and Long.
 */
package com.calravik.core;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Hash-based {@link LongMap}.
 */
@Deprecated
public class LongHashMap<V> implements LongMap<V> {

	private final Map<Long, V> map;

	public LongHashMap(int capacity) {
		map = new HashMap<Long, V>(capacity);
	}

	public V put(long key, V value) {
		return map.put(key, value);
	}

	@Override public int size() {
		return map.size();
	}

	@Override public Set<LongMap.Entry<V>> entrySet() {
		// Each call builds a new set of wrappers in the HashMap's iteration order, and each
		// wrapper delegates to the HashMap entry it wraps.
		Set<LongMap.Entry<V>> result = new LinkedHashSet<LongMap.Entry<V>>(map.size());
		for (final Map.Entry<Long, V> entry : map.entrySet()) {
			result.add(new LongMap.Entry<V>() {
				@Override public long getKey() {
					return entry.getKey();
				}
				@Override public V getValue() {
					return entry.getValue();
				}
			});
		}
		return result;
	}

}
