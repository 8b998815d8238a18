/*
 * Keeps several values per key in one sorted concurrent skip-list map, keyed by a pair of the user
 * key and a per-key sequence number, so the values under one key keep the order in which they were
 * put. A Guava loading cache holds an AtomicLong counter for each key, and put draws the next
 * number from it. Lookups and removals by key work on a sub-map view bounded by two sentinel pairs
 * carrying Long.MIN_VALUE and Long.MAX_VALUE, so changes made through the view reach the backing
 * map. Keys are ordered by the comparator passed in, or by natural order when built with create.
 */
package fip.utils.core.collection;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Ordering;
import com.google.common.primitives.Longs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

public class ConcurrentMultimap<K, V> {

    private final Comparator<K> comparator;

    /**
     * Counters start at Long.MIN_VALUE and are incremented before use, so the first value put
     * under a key gets MIN_VALUE + 1 and never equals the lower sentinel built by min.
     */
    private final LoadingCache<K, AtomicLong> indecies = CacheBuilder.newBuilder().build(new CacheLoader<K, AtomicLong>() {
        @Override
        public AtomicLong load(K key) throws Exception {
            return new AtomicLong(Long.MIN_VALUE);
        }
    });

    /**
     * Pairs whose keys are equal (by equals) sort by sequence number, and all others sort by the
     * user comparator; this keeps each key's values together in insertion order, which forKey
     * relies on.
     */
    private final Comparator<Wrapper> wrapperComparator = new Comparator<Wrapper>() {
        @Override
        public int compare(Wrapper one, Wrapper other) {
            if (one.key.equals(other.key)) {
                return Longs.compare(one.valueOrder, other.valueOrder);
            } else {
                return comparator.compare(one.key, other.key);
            }
        }
    };

    private final ConcurrentSkipListMap<Wrapper, V> map = new ConcurrentSkipListMap<>(wrapperComparator);

    public ConcurrentMultimap(Comparator<K> comparator) {
        this.comparator = comparator;
    }

    public static <K extends Comparable<K>, V> ConcurrentMultimap<K, V> create() {
        return new ConcurrentMultimap<K, V>(Ordering.<K>natural());
    }

    /**
     * Edge-case value in insertion order to query for entries with maximum <code>value</code>.
     */
    private Wrapper max(K key) {
        return wrap(key, Long.MAX_VALUE);
    }

    /**
     * Edge-case value in insertion order to query for entries with minimum <code>value</code>.
     */
    private Wrapper min(K key) {
        return wrap(key, Long.MIN_VALUE);
    }

    private Wrapper wrap(K key, long order) {
        return new Wrapper(key, order);
    }

    /**
     * @return all values matches specified key.
     */
    public Collection<V> get(K key) {
        return forKey(key).values();
    }

    /**
     * Removes all values matches specified key.
     */
    public Collection<V> removeAll(K key) {
        // Polling the view removes each entry from the backing map in sequence order; the key's
        // counter stays in the cache, so later puts continue its numbering.
        NavigableMap<Wrapper, V> submap = forKey(key);
        Collection<V> removed = new ArrayList<>();
        Map.Entry<Wrapper, V> entry;
        while ((entry = submap.pollFirstEntry()) != null) {
            removed.add(entry.getValue());
        }
        return removed;
    }

    public int size() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }


    /**
     * Persists an entry in this multimap.
     * Every call creates a new entry, even if the key already has values.
     */
    public void put(K key, V value) {
        long current;
        do {
            // If the pair is already in the map, putIfAbsent returns the old value and the loop
            // draws the next number, so an existing entry is never overwritten.
            current = indecies.getUnchecked(key).incrementAndGet();
        } while (map.putIfAbsent(wrap(key, current), value) != null);
    }

    public boolean remove(K key, V value) {
        Collection<Map.Entry<Wrapper, V>> entrySet = forKey(key).entrySet();

        for (Map.Entry<Wrapper, V> entry : entrySet) {
            if (entry.getValue().equals(value)) {
                // Only the first matching entry in insertion order is removed; once the key has no
                // values left, its counter is dropped from the cache.
                if (entrySet.remove(entry)) {
                    if (entrySet.isEmpty()) {
                        indecies.invalidate(key);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Clears this
     */
    public void clear() {
        map.clear();
        // The counters are discarded as well, so numbering for every key starts again from the
        // beginning.
        indecies.invalidateAll();
    }

    /**
     * Returns live view to values
     */
    public Collection<V> values() {
        return map.values();
    }

    private NavigableMap<Wrapper, V> forKey(K key) {
        // Both bounds are inclusive, so the view spans every sequence number the key can carry.
        return map.subMap(min(key), true, max(key), true);
    }

    /**
     * Map key that pairs a user key with its sequence number; equals and hashCode use both fields.
     */
    private final class Wrapper {

        private final K key;

        // insertion order
        private final long valueOrder;

        private Wrapper(K key, long valueOrder) {
            this.key = key;
            this.valueOrder = valueOrder;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Wrapper wrapper = (Wrapper) o;

            if (valueOrder != wrapper.valueOrder) {
                return false;
            }
            if (!key.equals(wrapper.key)) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            int result = key.hashCode();
            result = 31 * result + (int) (valueOrder ^ (valueOrder >>> 32));
            return result;
        }
    }
}
