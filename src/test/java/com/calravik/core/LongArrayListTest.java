/*
 * Exercises LongArrayList through the LongList and LongIterator interfaces. It also checks how
 * removeAll and retainAll differ when given an empty argument, and checks a Java serialization
 * round trip.
 */
package com.calravik.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class LongArrayListTest {

    @Test
    public void editsThroughLongListAndLongIterator() {
        LongList list = new LongArrayList(1);
        list.add(1L);
        list.add(3L);
        // add(1, 2) inserts between 1 and 3, and addAll(0, ...) puts 8 and 9 in front, giving 8,
        // 9, 1, 2, 3.
        list.add(1, 2L);
        list.addAll(0, listOf(8L, 9L));
        assertArrayEquals(new long[]{8, 9, 1, 2, 3}, list.toArray());
        assertEquals(1, list.indexOf(9L));
        assertEquals(-1, list.indexOf(7L));

        // remove(0) removes by index and returns 8, while remove(2L) removes by value and returns
        // whether the value was found.
        assertEquals(8L, list.remove(0));
        assertTrue(list.remove(2L));
        // From 9, 1, 3, retainAll keeps 1 and 3 and returns true because 9 was dropped.
        assertTrue(list.retainAll(listOf(1L, 3L, 5L)));
        assertArrayEquals(new long[]{1, 3}, list.toArray());

        // iterator.remove drops the element last returned by next, which leaves only 3.
        for (LongIterator iterator = list.iterator(); iterator.hasNext(); ) {
            if (iterator.next() == 1L) {
                iterator.remove();
            }
        }
        assertEquals("[3]", list.toString());
        assertFalse(LongArrayList.EMPTY_LIST.iterator().hasNext());
    }

    @Test
    public void retainingAnEmptyCollectionEmptiesTheListWhileRemovingItKeepsIt() {
        LongArrayList list = listOf(1L, 2L, 3L);
        // Removing nothing changes nothing and returns false, but retaining nothing clears all
        // three values.
        assertFalse(list.removeAll(new LongArrayList()));
        assertEquals(3, list.size());
        assertTrue(list.retainAll(new LongArrayList()));
        assertEquals(0, list.size());
    }

    @Test
    public void serializesItsElements() throws Exception {
        LongArrayList list = listOf(5L, 6L, 7L);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(list);
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            LongArrayList copy = (LongArrayList) in.readObject();
            assertArrayEquals(new long[]{5, 6, 7}, copy.toArray());
            // Adding to the deserialized copy checks that it can still grow.
            copy.add(8L);
            assertEquals(4, copy.size());
        }
    }

    private static LongArrayList listOf(long... values) {
        LongArrayList list = new LongArrayList();
        for (long value : values) {
            list.add(value);
        }
        return list;
    }
}
