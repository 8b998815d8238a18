/*
 * Checks that ExpiringCache, built on a HashMap with a lifetime of 1000 ms, behaves as a map and
 * holds null values. It also checks that entries are dropped once they expire and that a put
 * renews an entry's age.
 */
package com.calravik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.Test;

public class ExpiringCacheTest {

    @Test
    public void keepsEntriesUntilTheyExpire() throws Exception {
        ExpiringCache cache = new ExpiringCache(new HashMap(), 1000);
        assertNull(cache.put("a", "1"));
        cache.put("b", null);
        assertEquals("1", cache.get("a"));
        assertTrue(cache.containsKey("b"));
        assertTrue(cache.containsValue("1"));
        assertTrue(cache.containsValue(null));
        assertEquals("1", cache.remove("a"));
        assertFalse(cache.containsKey("a"));

        cache.put("old", "x");
        // Half a lifetime later, the renewal makes old outlive b, which was put before it.
        Thread.sleep(500);
        cache.put("old", "renewed");
        awaitGone(cache, "b");
        assertEquals("a put renews its entry", "renewed", cache.get("old"));
        awaitGone(cache, "old");
        assertNull(cache.get("old"));
        assertEquals(0, cache.size());
    }

    /**
     * Polls every 10 ms until the key is gone, and fails if that takes more than 10 s, so a stuck
     * expiry cannot hang the test.
     */
    private static void awaitGone(ExpiringCache cache, String key) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (cache.containsKey(key)) {
            assertTrue(key + " expires within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
