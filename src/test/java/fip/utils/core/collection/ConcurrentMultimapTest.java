/*
 * Checks that ConcurrentMultimap keeps each key's values in insertion order, duplicates included,
 * and orders keys by the given comparator, here reverse order. It also checks removing one
 * occurrence of a value and removing all values of a key.
 */
package fip.utils.core.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ConcurrentMultimapTest {

    @Test
    public void keepsValuesInInsertionOrderUnderKeysInComparatorOrder() {
        ConcurrentMultimap<String, Integer> map = new ConcurrentMultimap<>(Collections.reverseOrder());
        map.put("a", 3);
        map.put("b", 1);
        map.put("a", 1);
        map.put("a", 2);
        map.put("a", 1);

        assertEquals(Arrays.asList(3, 1, 2, 1), new ArrayList<>(map.get("a")));
        assertEquals("b before a", Arrays.asList(1, 3, 1, 2, 1), new ArrayList<>(map.values()));
        // Only the first 1 under a is removed, leaving 3, 2, 1.
        assertTrue(map.remove("a", 1));
        assertEquals(Arrays.asList(3, 2, 1), new ArrayList<>(map.get("a")));
        assertFalse(map.remove("b", 7));
        assertTrue(map.containsValue(2));

        assertEquals(Arrays.asList(3, 2, 1), new ArrayList<>(map.removeAll("a")));
        // After removeAll a key reads as an empty collection, not null, and it accepts new values
        // again.
        assertTrue(map.get("a").isEmpty());
        map.put("a", 9);
        assertEquals(Arrays.asList(1, 9), new ArrayList<>(map.values()));
        map.clear();
        assertTrue(map.isEmpty());
    }
}
