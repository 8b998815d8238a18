/*
 * Tests CyclicArrayList with contents that wrap around the end of its buffer. The helper wrapped
 * adds padding and then removes it from the front, so the head starts at a chosen offset. The
 * helper contents reads the list back by index for comparison. The tests cover null elements,
 * removal by value and from the front, appending another list, the copy constructor and the
 * unmodifiable EMPTY list.
 */
package com.calravik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

import org.junit.Test;

public class CyclicArrayListTest {

    @Test
    public void addsGetsAndRemovesAcrossTheWrapAround() {
        // Offset 3 means three pads were added and then removed, so the four values start three
        // places into the buffer.
        CyclicArrayList list = wrapped(3, "a", null, "b", "c");
        assertEquals(Arrays.asList("a", null, "b", "c"), contents(list));
        // remove accepts null as a value and returns whether it found one; a value that is not
        // held, such as x, gives false.
        assertTrue(list.remove(null));
        assertTrue(list.remove("c"));
        assertFalse(list.remove("x"));
        assertEquals("a", list.removeFirst());
        assertEquals(Arrays.asList("b"), contents(list));
        assertEquals("b", list.removeFirst());
        assertTrue(list.isEmpty());
        // Once the list is empty, removeFirst throws NoSuchElementException and get throws
        // IndexOutOfBoundsException.
        try {
            list.removeFirst();
            fail("removed from an empty list");
        } catch (NoSuchElementException expected) {
        }
        try {
            list.get(0);
            fail("got from an empty list");
        } catch (IndexOutOfBoundsException expected) {
        }
    }

    @Test
    public void addsAllOfAnotherWrappedList() {
        // The target uses offsets 0 to 5 while the source uses 5 to 0, so the append is checked
        // with the two heads at many different positions.
        for (int offset = 0; offset < 6; offset++) {
            CyclicArrayList target = wrapped(offset, "a", "b", "c");
            target.addAll(wrapped(5 - offset, "d", "e", "f", "g"));
            // Adding after addAll checks that the size and head left by addAll are consistent.
            target.add("h");
            assertEquals("offset " + offset, Arrays.asList("a", "b", "c", "d", "e", "f", "g", "h"), contents(target));
        }
        // The copy constructor keeps the order even when the source's head is offset.
        CyclicArrayList copy = new CyclicArrayList(wrapped(2, "x", "y"));
        assertEquals(Arrays.asList("x", "y"), contents(copy));
    }

    @Test
    public void emptyListRefusesChanges() {
        // Each change must throw UnsupportedOperationException, including removals that would find
        // nothing.
        for (Runnable change : Arrays.<Runnable>asList(() -> CyclicArrayList.EMPTY.add("a"),
                () -> CyclicArrayList.EMPTY.addAll(new CyclicArrayList()), CyclicArrayList.EMPTY::removeFirst,
                () -> CyclicArrayList.EMPTY.remove("a"))) {
            try {
                change.run();
                fail("changed the empty list");
            } catch (UnsupportedOperationException expected) {
            }
        }
        assertEquals(0, CyclicArrayList.EMPTY.size());
    }

    /** A list holding the values, its head moved by offset so that the values wrap around the buffer's end. */
    private static CyclicArrayList wrapped(int offset, Object... values) {
        CyclicArrayList list = new CyclicArrayList();
        // Values are added after the pads, and the same number of pads is then removed from the
        // front, so only the values remain.
        for (int i = 0; i < offset; i++) {
            list.add("pad");
        }
        for (Object value : values) {
            list.add(value);
        }
        for (int i = 0; i < offset; i++) {
            list.removeFirst();
        }
        return list;
    }

    private static List<Object> contents(CyclicArrayList list) {
        List<Object> result = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            result.add(list.get(i));
        }
        return result;
    }
}
