/*
 * Static helpers that convert collections to arrays, remove nulls and render collections as
 * bounded text annotated with their size. For printing, a Collection or an HPPC long-keyed
 * container is wrapped as a SizedIterable. It is then passed, with a per-element ToString, to one
 * generic toString that writes the size and at most printedDepth elements. Other helpers join ids
 * into comma-separated database text, where empty input becomes "-1", and return the winning value
 * of putIfAbsent.
 */
package fip.utils.core.collection;

import com.carrotsearch.hppc.LongObjectAssociativeContainer;
import com.carrotsearch.hppc.cursors.LongObjectCursor;
import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.LoggerFactory;

public final class CollectionsUtils {

    /**
     * StringBuilder.append(Object) writes null elements as "null".
     */
    private static final ToString<Object> DEFAULT_TO_STRING = new ToString<Object>() {
        @Override
        public void append(Object value, StringBuilder out) {
            out.append(value);
        }
    };

    /**
     * Prints each entry as key=value. It is declared raw so it can be passed where a ToString of
     * the generic cursor type is expected.
     */
    private static final ToString LONG_OBJECT_CURSOR_TO_STRING = new ToString<LongObjectCursor>() {
        @Override
        public void append(LongObjectCursor cursor, StringBuilder out) {
            out.append(cursor.key).append("=").append(cursor.value);
        }
    };

    private CollectionsUtils() {
    }

    public static <T> String collection2String(Collection<T> collection, String delimiter) {
        if (collection == null) {
            return String.valueOf(collection);
        }
        // Null elements print as "null", so [1,null] with "," gives "1,null".
        return Joiner.on(delimiter).useForNull(String.valueOf((Object) null)).join(collection);
    }

    public static long[] list2longArray(List<Long> list) {
        if (list == null) {
            // A null list gives an empty array. A null element fails with NullPointerException
            // during unboxing.
            return new long[0];
        }
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }

    public static long[] collection2longArray(Collection<Long> collection) {
        Preconditions.checkNotNull(collection, "CollectionsUtils.collection2longArray: param collection must not be null");
        long[] result = new long[collection.size()];
        int i = 0;
        for(Long aLong : collection) {
            // i has already been incremented when the message argument is evaluated, so the
            // reported position is one-based. A null at index 0 is reported as 1.
            result[i++] = Preconditions.checkNotNull(aLong, "CollectionsUtils.collection2longArray: %s element in collection is null", i);
        }
        return result;
    }

    public static void removeNullElements(Collection<?> collection) {
        Preconditions.checkNotNull(collection, "removeNullElements, collection must not be null");
        // Loops because remove(null) drops one occurrence per call. Each pass rescans, so n nulls
        // cost n scans.
        while (collection.contains(null)) {
            collection.remove(null);
        }
    }

    public interface ToString<V> {
        void append(V value, StringBuilder out);
    }

    /**
     * Lists shorter than beforeShort print in full. Otherwise only the first beforeShort elements
     * print: size 5 with beforeShort 3 gives "list: size=5 first 3={[a, b, c]}". Any exception,
     * such as from a null list or a negative beforeShort reaching subList, is logged and its
     * message returned.
     */
    public static <T> String toString(List<T> list, int beforeShort) {
        try {
            if (list.size() < beforeShort) {
                return "list: size=" + list.size() + " " + list.toString();
            }
            return "list: size=" + list.size() + " first " + beforeShort + "={" + list.subList(0, beforeShort) + "}";
        } catch (Exception e) {
            String message = "Exception " + e.getMessage() + " while printing collection";
            LoggerFactory.getLogger(CollectionsUtils.class).warn(message, e);
            return message;
        }
    }

    public static <T> String toString(String prefix, Collection<T> collection, int printedDepth) {
        if (collection == null) {
            return prefix + "=null";
        }
        return toString(prefix, new CollectionWrapper<T>(collection), printedDepth, CollectionsUtils.<T>defaultToString());
    }

    public static <T> String toString(String prefix, LongObjectAssociativeContainer<T> container, int printedDepth) {
        return toString(prefix, new LongObjectContainerWrapper<T>(container), printedDepth, LONG_OBJECT_CURSOR_TO_STRING);
    }

    public static <T> String toString(String prefix, SizedIterable<T> iterable, int printedDepth, ToString<T> toString) {
        Preconditions.checkNotNull(iterable, "iterable can not be null here");
        StringBuilder sb = new StringBuilder(prefix);
        int size = iterable.size();
        if (size != 0) {
            // Example: size 5 with printedDepth 3 gives "p=[ size=5, printed=3; a, b, c ... and 2
            // more]".
            int actuallyPrinted = Math.min(size, printedDepth);
            sb.append("=[ size=").append(size).append(", printed=").append(actuallyPrinted).append("; ");
            int count = 0;
            for (T t : iterable) {
                if (count < actuallyPrinted) {
                    toString.append(t, sb);
                }
                // The comma goes only between printed elements. On the last printed element, the
                // else branch adds the remainder note and stops iterating.
                if (count < actuallyPrinted - 1) {
                    sb.append(", ");
                    count++;
                } else {
                    // This runs only when printedDepth is below size, so size - printedDepth
                    // equals the count left unprinted. With printedDepth 0 and size 5, nothing is
                    // printed and the text ends "... and 5 more]".
                    if (size != actuallyPrinted) {
                        sb.append(" ...").append(" and ").append(size - printedDepth).append(" more");
                    }
                    break;
                }
            }
            sb.append("]");
        } else {
            sb.append("=[]");
        }
        return sb.toString();
    }

    /**
     * Returns whichever value ends up mapped: the given value if the key was absent, otherwise the
     * one already there.
     */
    public static <K, V> V putIfAbsentAndGet(ConcurrentMap<K, V> concurrentMap, K key, V value) {
        V cached = concurrentMap.putIfAbsent(key, value);
        if (cached == null) {
            return value;
        }
        return cached;
    }

    /**
     * Joins with commas and no spaces, so [4,9] gives "4,9". Null or empty input gives "-1". A
     * null element makes Joiner throw NullPointerException.
     */
    public static <T> String idCollection2String4DB(Collection<T> collection) {
        if (collection == null || collection.isEmpty()) {
            return "-1";
        }
        String result = Joiner.on(",").join(collection);
        // This catches a single element that prints as empty text, such as [""], which also
        // becomes "-1".
        if (result.isEmpty()) {
            return "-1";
        }
        return result;
    }

    /**
     * An Iterable that also reports its size, so the printer can write the total before iterating.
     */
    public interface SizedIterable<T> extends Iterable<T> {
        int size();
    }

    /**
     * The unchecked cast is sound because DEFAULT_TO_STRING accepts any Object.
     */
    private static <T> ToString<T> defaultToString() {
        //noinspection unchecked
        return (ToString<T>) DEFAULT_TO_STRING;
    }

    /**
     * A live view that delegates to the wrapped collection without copying it.
     */
    private static class CollectionWrapper<T> implements SizedIterable<T> {
        private final Collection<T> collection;
        private CollectionWrapper(Collection<T> collection) {
            this.collection = collection;
        }

        @Override
        public int size() {
            return collection.size();
        }

        @Override
        public Iterator<T> iterator() {
            return collection.iterator();
        }
    }

    /**
     * Exposes an HPPC container as cursors, so LONG_OBJECT_CURSOR_TO_STRING can print each
     * key=value pair.
     */
    private static class LongObjectContainerWrapper<T> implements SizedIterable<LongObjectCursor<T>> {
        private final LongObjectAssociativeContainer<T> container;
        private LongObjectContainerWrapper(LongObjectAssociativeContainer<T> container) {
            this.container = container;
        }

        @Override
        public int size() {
            return container.size();
        }

        @Override
        public Iterator<LongObjectCursor<T>> iterator() {
            return container.iterator();
        }
    }
}
