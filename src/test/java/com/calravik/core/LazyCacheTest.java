/*
 * Checks LazyCache through a minimal subclass backed by a HashMap. get creates an entry on first
 * request and returns the same entry afterwards, and put and invalidate return the old value.
 * verify, called while holding the entry's monitor, keeps an entry that has a value and drops one
 * that has none.
 */
package com.calravik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.junit.Test;

public class LazyCacheTest {

    /**
     * createEntry is the only hook to fill in, and an empty anonymous subclass of Entry is enough
     * for it.
     */
    private static final class Cache extends LazyCache {
        Cache() {
            super(new HashMap());
        }

        @Override
        protected Entry createEntry() {
            return new Entry(this) {
            };
        }
    }

    @Test
    public void makesEntriesOnDemandAndDropsInvalidOnes() {
        Cache cache = new Cache();
        LazyCache.Entry entry = cache.get("k");
        assertSame(entry, cache.get("k"));
        assertNull(entry.getValue());

        assertNull(cache.put("k", "v1"));
        assertEquals("v1", cache.put("k", "v2"));
        assertEquals("v2", entry.getValue());
        synchronized (entry) {
            entry.verify("k");
        }
        assertTrue("a valued entry stays", cache.containsKey("k"));

        assertEquals("v2", cache.invalidate("k"));
        assertTrue(cache.containsKey("k"));
        synchronized (entry) {
            entry.verify("k");
        }
        assertFalse("an entry without value is dropped", cache.containsKey("k"));

        cache.put("x", "y");
        assertEquals("y", cache.remove("x").getValue());
        try {
            // A null value is refused with NullPointerException.
            cache.put("k", null);
            fail("put a null value");
        } catch (NullPointerException expected) {
        }
    }
}
