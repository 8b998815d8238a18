package com.calravik.core;

import com.google.common.base.Preconditions;

import java.util.Map;

/**
 * Map which creates new value objects for each key on demand, and removes key (entry) from the cache
 * when its value is set to <code>null</code> by {@link Entry#verify(Object)}.
 */
@Deprecated
public abstract class LazyCache {

	private final Map cache;

	protected LazyCache(Map cache) {
		Preconditions.checkNotNull(cache, "cache=null");
		this.cache = cache;
	}

	public boolean containsKey(Object key) {
		return cache.containsKey(key);
	}

	public Entry get(Object key) {
		// A missing key gets a new entry stored at once, so get() never returns null and
		// containsKey() is true afterwards.
		Entry e = (Entry) cache.get(key);
		if (e == null)
			cache.put(key, e = createEntry());
		return e;
	}

	public Object put(Object key, Object value) {
		// Null is refused because a null value marks an entry for removal by verify();
		// invalidate() is the way to clear a value.
		Preconditions.checkNotNull(value, "value=null. Use invalidate() instead of put(<key>, null)");
		Entry e = (Entry) cache.get(key);
		if (e == null)
			cache.put(key, e = createEntry());
		Object v = e.value;
		e.value = value;
		return v;
	}

	public Entry remove(Object key) {
		return (Entry)cache.remove(key);
	}

	public void clear() {
		cache.clear();
	}

	protected abstract Entry createEntry();

	/**
	 * Same as {@link #put(Object, Object)}, but with null value! If entry with the specified key already
	 * exists, it will not be removed, but its value will be set to <code>null</code>.
	 */
	public final Object invalidate(Object key) {
		// Reads the entry without creating one, so invalidating an absent key leaves the map
		// unchanged and returns null.
		Entry e = getEntry(key);
		Object v = null;
		// The value is cleared under the entry's own lock, which is the lock verify() asserts, so
		// the entry stays in the map until verify() runs.
		if (e != null) synchronized (e) {
			v = e.value;
			e.value = null;
		}
		return v;
	}

	Entry getEntry(Object key) {
		return (Entry) cache.get(key);
	}

	public static abstract class Entry extends BaseLazyEntry {

		private final LazyCache cache;

		protected Entry(LazyCache cache) {
			Preconditions.checkNotNull(cache, "cache=null");
			this.cache = cache;
		}

		/**
		 * If value of this entry is <code>null</code>, it is removed from the cache.
		 * May be overridden in subclasses to do some additional verification actions.
		 * Must be invoked with this entry's lock held.
		 */
		protected void verify(Object key) {
			// Callers must hold this entry's monitor; the key is removed only when the value is
			// null.
			assert Thread.holdsLock(this);
			if (value == null)
				cache.remove(key);
		}
	}
}
