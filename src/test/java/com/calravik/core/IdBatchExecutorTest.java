/*
 * Checks that IdBatchExecutor runs the items of one id in order, in batches of at most two, while
 * another id runs at the same time on the second worker. The batch function records each batch and
 * counts down one latch per item. A second latch proves the overlap between the two ids. A batch
 * holding 3 throws, showing that a failing batch does not stop the batches after it.
 */
package com.calravik.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.Test;

public class IdBatchExecutorTest {

    @Test
    public void runsItemsOfOneIdInOrderInBatchesAndOtherIdsInParallel() throws Exception {
        AtomicLong clock = new AtomicLong();
        ConcurrentHashMap<Object, Lock> locks = new ConcurrentHashMap<>();
        List<List<Integer>> batches = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch otherIdRan = new CountDownLatch(1);
        CountDownLatch allRan = new CountDownLatch(6);
        AtomicBoolean ranInParallel = new AtomicBoolean();
        ExecutorService workers = Executors.newFixedThreadPool(2);
        // The clock is a counter that rises by one on each read, and each id gets its own
        // ReentrantLock, created on first use.
        IdBatchExecutor<Integer> executor = new IdBatchExecutor<>(clock::incrementAndGet, workers, 2, () -> 2,
                id -> locks.computeIfAbsent(id, key -> new ReentrantLock()),
                batch -> {
                    batches.add(batch);
                    batch.forEach(value -> allRan.countDown());
                    // The batch holding 1 waits up to 10 s for id b's batch; the wait only
                    // succeeds if b runs on the other worker in the meantime.
                    if (batch.contains(1)) {
                        ranInParallel.set(awaitQuietly(otherIdRan));
                    }
                    if (batch.contains(10)) {
                        otherIdRan.countDown();
                    }
                    if (batch.contains(3)) {
                        throw new IllegalStateException("failing batch");
                    }
                    return null;
                });
        try {
            executor.addToBatch("a", Arrays.asList(1, 2, 3, 4, 5));
            executor.addToBatch("b", 10);

            assertTrue(allRan.await(10, TimeUnit.SECONDS));
            assertTrue("id b ran while a batch of id a was running", ranInParallel.get());
            // b's batch is removed first because its place in the shared list depends on timing;
            // the rest must be id a's batches in order.
            assertTrue(batches.remove(Arrays.asList(10)));
            assertEquals("batches of at most 2 in order, the one after the failing batch too",
                    Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3, 4), Arrays.asList(5)), batches);
        } finally {
            executor.stop();
        }
    }

    /**
     * Restores the interrupt flag and reports false, so an interrupted wait counts as no overlap.
     */
    private static boolean awaitQuietly(CountDownLatch latch) {
        try {
            return latch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
