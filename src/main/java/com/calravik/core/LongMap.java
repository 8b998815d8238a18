package com.calravik.core;

import java.util.Set;

/**
 * A type-specific <code>Map</code> with <code>long</code> keys.
 */
@Deprecated
public interface LongMap<V> {

	int size();

	Set<Entry<V>> entrySet();

	interface Entry<V> {

		long getKey();

		V getValue();

	}

}
