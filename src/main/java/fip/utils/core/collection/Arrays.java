/*
 * Helpers that search, deduplicate and render arrays while tolerating null arrays. Primitive and
 * object arrays are wrapped as lists and passed to CollectionsUtils for bounded printing or
 * database id text. A null array gives -1 from the searches, null from removeDuplicates, the text
 * null or prefix=null from the printers, and "-1" from the database helper.
 */
package fip.utils.core.collection;

import com.carrotsearch.hppc.LongHashSet;
import com.google.common.base.Joiner;
import com.google.common.primitives.Booleans;
import com.google.common.primitives.Bytes;
import com.google.common.primitives.Longs;

import javax.annotation.Nullable;

public final class Arrays {

    /**
     * The cast selects String.valueOf(Object) instead of the char[] overload, so this holds the
     * text "null".
     */
    private static final String NULL_STRING = String.valueOf( (Object) null);

    private Arrays() {
    }

    /**
     * Matching ignores case. Null entries are skipped, and a null key matches nothing because
     * equalsIgnoreCase(null) is false.
     */
    public static int indexOf(String[] values, String key) {
        if (values != null) {
            for (int i=0;i<values.length; i++) {
                if (values[i] != null && values[i].equalsIgnoreCase(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static int indexOf(long[] values, long key) {
        if (values != null) {
            for (int i=0;i<values.length; i++) {
                if (values[i] == key) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Nullable
    public static long[] removeDuplicates(long[] array) {
        if (array != null) {
            LongHashSet longHashSet = LongHashSet.from(array);
            return longHashSet.toArray();
        }
        return null;
    }

    /**
     * {1,2,3} gives "{1,2,3}", and an empty array gives "{}".
     */
    public static String array2String(long[] array) {
        if (array == null) {
            return NULL_STRING;
        }
        StringBuilder s = new StringBuilder("{");
        Joiner.on(',').appendTo(s, Longs.asList(array));
        return s.append('}').toString();
    }

    /**
     * Null or empty gives "-1". {5,7} gives "5,7".
     */
    public static String idArray2String4DB(long[] array) {
        if (array == null) {
            return "-1";
        }
        return CollectionsUtils.idCollection2String4DB(Longs.asList(array));
    }

    /**
     * Elements are separated by spaces inside braces. {"a",null} gives "{a null}", and a null
     * array gives "{null}".
     */
    public static String array2String(Object[] array) {
        StringBuilder line = new StringBuilder().append('{');
        if (array == null) {
            line.append(NULL_STRING);
        } else {
            Joiner.on(' ').useForNull(NULL_STRING).appendTo(line, array);
        }
        return line.append('}').toString();
    }

    /**
     * Shows at most printedDepth elements, plus the total size.
     */
    public static String toString(String prefix, @Nullable Object[] array, int printedDepth) {
        if (array == null) {
            return prefix + "=null";
        }
        return CollectionsUtils.toString(prefix, java.util.Arrays.asList(array), printedDepth);
    }

    public static <T> String toString(String prefix, long[] array, int printedDepth) {
        if (array == null) {
            return prefix + "=null";
        }
        return CollectionsUtils.toString(prefix, Longs.asList(array), printedDepth);
    }

    public static <T> String toString(String prefix, byte[] array, int printedDepth) {
        if (array == null) {
            return prefix + "=null";
        }
        return CollectionsUtils.toString(prefix, Bytes.asList(array), printedDepth);
    }

    public static <T> String toString(String prefix, boolean[] array, int printedDepth) {
        if (array == null) {
            return prefix + "=null";
        }
        return CollectionsUtils.toString(prefix, Booleans.asList(array), printedDepth);
    }
}
