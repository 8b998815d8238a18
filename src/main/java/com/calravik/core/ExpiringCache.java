/*
 * Wraps a caller-supplied map as a time-to-live cache. Each key maps, in that storage, to an
 * internal entry holding the value, its deadline and links in a circular doubly linked list
 * anchored by a sentinel. Every put gives the entry a deadline of now plus the timeout and moves
 * it to the tail, so the list runs from the earliest deadline to the latest. put, get, containsKey
 * and containsValue first purge expired entries from the head; size, isEmpty and remove do not
 * purge, so size can count expired keys.
 */
package com.calravik.core;

import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * TTL cache: on put(key,value) the element is moved to the end of the expiration list.
 * Expired elements are removed on access.
 * When created, decorated storage must be empty - it is your burden to pre-initialize storage before decoration.
 * <p/>
 * NotThreadSafe.
 *
 *
 */
@Deprecated
public class ExpiringCache implements Map {
    private final Map storage;
    /**
     * Sentinel node: list.next is the oldest entry and list.prev the newest, and it points to
     * itself when the cache is empty.
     */
    private final Entry list = new Entry(null);
    private final long expirationTimeout;

    public ExpiringCache(final Map storage, final long expirationTimeout) {
        Preconditions.checkNotNull(storage, "Storage can't be null");
        Preconditions.checkArgument(expirationTimeout > 0, "Expiration timeout must be positive." + "timeout=%s", expirationTimeout);

        this.storage = storage;
        this.expirationTimeout = expirationTimeout;

        list.prev = list.next = list;
    }

    public int size() {
        return storage.size();
    }

    public boolean isEmpty() {
        return storage.isEmpty();
    }

    public Object put(final Object key, final Object value) {
        removeExpired();

        // Storage values are cast to Entry, which is why the wrapped map must start empty.
        Entry e = (Entry) storage.get(key);

        if (e == null) {
            storage.put(key, e = new Entry(key));
        } else {
            // Unlinking before addToList moves a re-put key to the tail and renews its deadline;
            // for a new key the returned old value is null.
            removeFromList(e);
        }

        addToList(e);

        final Object old = e.value;
        e.value = value;

        return old;
    }

    private int removeExpired() {
        int removed = 0;
        final long now = System.currentTimeMillis();

        // Deadlines are inclusive: with a timeout of 1000, a key put at time 0 is purged by any
        // access at time 1000 or later. The loop stops at the first live entry because every entry
        // behind it was appended later and has a later deadline.
        while ((list.next != list) && (list.next.expiredAt <= now)) {
            storage.remove(list.next.key);
            removeFromList(list.next);
            removed++;
        }

        return removed;
    }

    public Object get(final Object key) {
        removeExpired();

        final Entry e = (Entry) storage.get(key);

        if (e == null) {
            return null;
        } else {
            return e.value;
        }
    }

    private void removeFromList(final Entry e) {
        e.prev.next = e.next;
        e.next.prev = e.prev;
    }

    private void addToList(final Entry e) {
        e.expiredAt = System.currentTimeMillis() + expirationTimeout;
        e.next = list;
        e.prev = list.prev;

        list.prev.next = e;
        list.prev = e;
    }

    public void putAll(final Map t) {
        for (final Iterator i = t.entrySet().iterator(); i.hasNext(); ) {
            final Map.Entry e = (Map.Entry) i.next();
            put(e.getKey(), e.getValue());
        }
    }

    public Object remove(final Object key) {
        // No purge happens here, so removing an expired but not yet purged key still returns its
        // value.
        final Entry e = (Entry) storage.remove(key);

        if (e == null) {
            return null;
        } else {
            removeFromList(e);

            return e.value;
        }
    }

    /**
     * Resetting the sentinel to point at itself drops every link along with the storage contents.
     */
    public void clear() {
        storage.clear();
        list.prev = list.next = list;
    }

    public boolean containsKey(final Object key) {
        removeExpired();

        return storage.containsKey(key);
    }

    // CHECKSTYLE:OFF Many unnecessary returns are approved
    public boolean containsValue(final Object value) {
        removeExpired();

        if (value == null) {
            for (final Iterator i = storage.values().iterator(); i.hasNext(); ) {
                final Entry e = (Entry) i.next();
                // CHECKSTYLE:SKIP Many unnecessary returns are approved
                if ((e == null) || (e.value == null)) {
                    return true;
                }
            }
        } else {
            for (final Iterator i = storage.values().iterator(); i.hasNext(); ) {
                final Entry e = (Entry) i.next();
                // CHECKSTYLE:SKIP Many unnecessary returns are approved
                if ((e == null) || ((e.value != value) && !value.equals(e.value))) {
                    continue;
                }
                // CHECKSTYLE:SKIP Many unnecessary returns are approved
                return true;
            }
        }

        return false;
    }
    // CHECKSTYLE:ON Many unnecessary returns are approved

    public Set entrySet() {
        throw new UnsupportedOperationException();
    }

    public Set keySet() {
        throw new UnsupportedOperationException();
    }

    public Collection values() {
        throw new UnsupportedOperationException();
    }

    /**
     * Equality and hash code stay those of Object, so two caches with equal contents are not
     * equal.
     */
    @Override
    public boolean equals(final Object obj) {
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    private static final class Entry {
        public final Object key;
        public Object value;
        public Entry prev;
        public Entry next;
        public long expiredAt;

        public Entry(final Object key) {
            this.key = key;
        }
    }

    // CHECKSTYLE:ON
}
