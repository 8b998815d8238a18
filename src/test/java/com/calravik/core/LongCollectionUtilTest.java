/*
 * Checks the conversions in LongCollectionUtil between the project's deprecated long collections,
 * java.util collections and HPPC collections. Maps must hold the same entries after each
 * conversion. The wrappers over a java.util Collection and over an HPPC list must pass reads and
 * changes through to the data they wrap.
 */
package com.calravik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.carrotsearch.hppc.LongArrayList;
import com.carrotsearch.hppc.LongHashSet;
import com.carrotsearch.hppc.LongObjectHashMap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import fip.utils.core.util.Boxing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import org.junit.Test;

public class LongCollectionUtilTest {

    @Test
    public void convertsBetweenLongMapsAndHppcMaps() {
        LongObjectHashMap<String> hppcMap = new LongObjectHashMap<>();
        hppcMap.put(1L, "one");
        hppcMap.put(2L, "two");

        LongHashMap<String> oldMap = LongCollectionUtil.oldLongHashMap(hppcMap);
        Map<Long, String> wrapped = LongCollectionUtil.wrap(oldMap);
        assertEquals(ImmutableMap.of(1L, "one", 2L, "two"), wrapped);
        assertEquals(hppcMap, LongCollectionUtil.newOpenHashMap(oldMap));
        assertEquals(hppcMap, LongCollectionUtil.newOpenHashMap(wrapped));
        assertEquals(wrapped, LongCollectionUtil.newHashMap(hppcMap));
    }

    @Test
    public void wrapsJavaAndHppcCollections() {
        Collection<Long> values = new ArrayList<>(Arrays.asList(1L, 2L, 2L, 3L, 4L));
        com.carrotsearch.hppc.LongCollection wrapped = LongCollectionUtil.wrap(values);
        // removeAll(2L) returns the number removed, 2 for both copies. retainAll of {1, 3} then
        // removes only 4 and returns 1, and the backing list shows both changes.
        assertEquals(2, wrapped.removeAll(2L));
        assertEquals(1, wrapped.retainAll(LongHashSet.from(1L, 3L)));
        assertEquals(Arrays.asList(1L, 3L), values);
        assertFalse(wrapped.contains(4L));

        LongArrayList hppcList = LongArrayList.from(7L, 8L);
        assertEquals(Arrays.asList(7L, 8L), LongCollectionUtil.wrap(hppcList));
        assertEquals(Arrays.asList(7L, 8L), Lists.newArrayList(Boxing.box(hppcList)));
    }
}
