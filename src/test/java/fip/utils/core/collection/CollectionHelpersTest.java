/*
 * Checks the helpers in fip.utils.core.collection.Arrays and CollectionsUtils. They cover lookup,
 * deduplication, conversion to long arrays, string output for display and for database id lists,
 * and putIfAbsentAndGet. The project's Arrays is written fully qualified because java.util.Arrays
 * is imported for building lists.
 */
package fip.utils.core.collection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.carrotsearch.hppc.LongObjectHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class CollectionHelpersTest {

    @Test
    public void arraysFindDeduplicateAndPrint() {
        // The string search ignores case and skips null slots, so it finds usd at index 1; a null
        // array gives -1.
        assertEquals(1, fip.utils.core.collection.Arrays.indexOf(new String[]{null, "USD"}, "usd"));
        assertEquals(-1, fip.utils.core.collection.Arrays.indexOf((String[]) null, "usd"));
        assertEquals(2, fip.utils.core.collection.Arrays.indexOf(new long[]{5, 6, 7}, 7));
        // The order of the result is not asserted, so it is sorted before the comparison.
        long[] unique = fip.utils.core.collection.Arrays.removeDuplicates(new long[]{3, 1, 3, 2, 1});
        java.util.Arrays.sort(unique);
        assertArrayEquals(new long[]{1, 2, 3}, unique);
        // Long arrays print as comma-separated values in braces, and object arrays as
        // space-separated values, with null shown as null.
        assertEquals("{1,2}", fip.utils.core.collection.Arrays.array2String(new long[]{1, 2}));
        assertEquals("{a null 1}", fip.utils.core.collection.Arrays.array2String(new Object[]{"a", null, 1}));
        // The database form is a plain comma list, and a null array gives -1.
        assertEquals("1,2", fip.utils.core.collection.Arrays.idArray2String4DB(new long[]{1, 2}));
        assertEquals("-1", fip.utils.core.collection.Arrays.idArray2String4DB(null));
        // With a limit of 2 for 3 elements, the output shows the size, the printed count and how
        // many were left out; a limit above the size prints everything.
        assertEquals("ids=[ size=3, printed=2; 1, 2 ... and 1 more]",
                fip.utils.core.collection.Arrays.toString("ids", new long[]{1, 2, 3}, 2));
        assertEquals("flags=[ size=1, printed=1; true]",
                fip.utils.core.collection.Arrays.toString("flags", new boolean[]{true}, 5));
        assertEquals("none=null", fip.utils.core.collection.Arrays.toString("none", (Object[]) null, 5));
    }

    @Test
    public void collectionsConvertAndPrint() {
        assertEquals("1;null;2", CollectionsUtils.collection2String(Arrays.asList(1, null, 2), ";"));
        assertArrayEquals(new long[]{4, 5}, CollectionsUtils.list2longArray(Arrays.asList(4L, 5L)));
        // A null list gives an empty array, while a null element makes collection2longArray throw
        // NullPointerException.
        assertArrayEquals(new long[0], CollectionsUtils.list2longArray(null));
        assertArrayEquals(new long[]{4, 5}, CollectionsUtils.collection2longArray(Arrays.asList(4L, 5L)));
        try {
            CollectionsUtils.collection2longArray(Arrays.asList(4L, null));
            fail("a null element");
        } catch (NullPointerException expected) {
        }
        List<String> withNulls = new ArrayList<>(Arrays.asList(null, "a", null));
        CollectionsUtils.removeNullElements(withNulls);
        assertEquals(Collections.singletonList("a"), withNulls);

        // An empty collection prints as empty brackets, without the size header.
        assertEquals("list=[]", CollectionsUtils.toString("list", Collections.emptyList(), 3));
        assertEquals("list=[ size=2, printed=2; a, b]", CollectionsUtils.toString("list", Arrays.asList("a", "b"), 3));
        LongObjectHashMap<String> map = new LongObjectHashMap<>();
        map.put(7, "seven");
        assertEquals("map=[ size=1, printed=1; 7=seven]", CollectionsUtils.toString("map", map, 3));
        // This overload takes no label and prints the first n elements as a list.
        assertEquals("list: size=3 first 2={[a, b]}", CollectionsUtils.toString(Arrays.asList("a", "b", "c"), 2));

        ConcurrentHashMap<String, String> concurrentMap = new ConcurrentHashMap<>();
        // The second call keeps the first value and returns it.
        assertEquals("first", CollectionsUtils.putIfAbsentAndGet(concurrentMap, "k", "first"));
        assertSame("first", CollectionsUtils.putIfAbsentAndGet(concurrentMap, "k", "second"));
        // An empty id collection gives -1, the same as a null array above.
        assertEquals("-1", CollectionsUtils.idCollection2String4DB(Collections.emptyList()));
        assertEquals("3,4", CollectionsUtils.idCollection2String4DB(Arrays.asList(3, 4)));
    }
}
