/*
 * Converts between boxed and primitive Long and Integer values, putting a default in place of
 * null. Also gives a lazily boxed view of a primitive long container.
 */
package fip.utils.core.util;

import com.carrotsearch.hppc.LongIndexedContainer;
import com.carrotsearch.hppc.cursors.LongCursor;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;

/**
 * Boxing/unboxing utilities class.
 */
public final class Boxing {
    private Boxing() {
        // Utility class
    }

    public static Long box4Null(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * A null default passes straight through, so this overload can return null.
     */
    public static Long box4Null(Long value, Long defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static long unbox4Null(Long value, long defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Both ternary branches are Long, so unboxing happens after the choice. A null value with a
     * null default therefore throws NullPointerException.
     */
    public static long unbox4Null(Long value, Long defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Integer box4Null(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static Integer box4Null(Integer value, Integer defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static int unbox4Null(Integer value, int defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static int unbox4Null(Integer value, Integer defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Iterables.transform returns a lazy view. Each iteration walks the container's cursors and
     * boxes values on demand, so later changes to the container show through.
     */
    public static Iterable<Long> box(LongIndexedContainer longContainer) {
        return Iterables.transform(longContainer, new Function<LongCursor, Long>() {
            @Override
            public Long apply(LongCursor input) {
                // The primitive is read at once, so the returned Long does not depend on the
                // cursor object, which the iterator may reuse.
                return input.value;
            }
        });
    }
}
