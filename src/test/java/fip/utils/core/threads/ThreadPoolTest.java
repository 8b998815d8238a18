/*
 * Checks that ThreadPool grows beyond its starting size when every thread is busy, names its
 * daemon threads, and rejects bad constructor arguments. It also checks that
 * ThreadPoolInstanceHolder builds an inbound and an outbound pool from a Config. command() wraps a
 * Runnable in the Command type the pool runs.
 */
package fip.utils.core.threads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ThreadPoolTest {

    @Test
    public void runsCommandsOnDaemonThreadsAndGrowsWhenAllAreBusy() throws Exception {
        // The pool starts with one thread and may grow to three, so running three blocking
        // commands at the same time shows that it grew.
        ThreadPool pool = new ThreadPool(1, 3, 1, ThreadPool.MINIMUM_SHRINK_TIMEOUT, 0.5f, "test");
        pool.start();
        CountDownLatch allRunning = new CountDownLatch(3);
        Set<String> threads = new ConcurrentSkipListSet<>();
        // The failing command goes first; the three blocking commands must still run after it.
        pool.execute(command("failing", () -> {
            throw new IllegalStateException("failing command");
        }));
        for (int i = 0; i < 3; i++) {
            pool.execute(command("blocking", () -> {
                assertTrue(Thread.currentThread().isDaemon());
                threads.add(Thread.currentThread().getName());
                // Each command counts down and then waits for the others, so no thread becomes
                // free until all three are running at once.
                allRunning.countDown();
                try {
                    allRunning.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }));
        }
        assertTrue("three commands ran at once on a pool started with one thread", allRunning.await(10, TimeUnit.SECONDS));
        assertEquals(3, threads.size());
        // Thread names start with PT/, then the pool name and #.
        assertTrue(threads.toString(), threads.iterator().next().startsWith("PT/test#"));
    }

    @Test
    public void checksItsArguments() {
        // Each call breaks one rule: a first size of 0, a first size above the second, a third
        // argument of 0, a shrink timeout of 1000 instead of MINIMUM_SHRINK_TIMEOUT, and a
        // fraction of 1.5 where 0.5 and 1 are accepted.
        List<Runnable> wrong = Arrays.asList(
                () -> new ThreadPool(0, 3, 1, ThreadPool.MINIMUM_SHRINK_TIMEOUT, 0.5f, null),
                () -> new ThreadPool(2, 1, 1, ThreadPool.MINIMUM_SHRINK_TIMEOUT, 0.5f, null),
                () -> new ThreadPool(1, 3, 0, ThreadPool.MINIMUM_SHRINK_TIMEOUT, 0.5f, null),
                () -> new ThreadPool(1, 3, 1, 1000, 0.5f, null),
                () -> new ThreadPool(1, 3, 1, ThreadPool.MINIMUM_SHRINK_TIMEOUT, 1.5f, null));
        for (Runnable call : wrong) {
            try {
                call.run();
                fail("accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
        try {
            // A null command is refused with NullPointerException.
            new ThreadPool(1, 1, 1, ThreadPool.MINIMUM_SHRINK_TIMEOUT, 1f, null).execute(null);
            fail("a null command");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void holderGivesPoolsOfTheConfiguredSizes() throws Exception {
        // init takes both configurations from Config. Once started, the pools hold their first
        // size in threads: 2 named PT/I# and 3 named PT/O#.
        ThreadPoolInstanceHolder.init(new Config() {
            @Override
            public ThreadPoolConfig getInboundThreadPoolConfig() {
                return new ThreadPoolConfig(2, 4, 1, 0, 0f);
            }

            @Override
            public ThreadPoolConfig getOutboundThreadPoolConfig() {
                return new ThreadPoolConfig(3, 4, 1, 0, 0f);
            }
        });
        ThreadPoolInstanceHolder.getInbound().start();
        ThreadPoolInstanceHolder.getOutbound().start();
        assertEquals(2, countThreads("PT/I#"));
        assertEquals(3, countThreads("PT/O#"));

        CountDownLatch ran = new CountDownLatch(1);
        ThreadPoolInstanceHolder.getOutbound().execute(command("outbound", ran::countDown));
        assertTrue(ran.await(10, TimeUnit.SECONDS));
    }

    /**
     * Counts live threads by name prefix, leaving out names that end in Watchdog, so only worker
     * threads are counted.
     */
    private static long countThreads(String prefix) {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().startsWith(prefix) && !thread.getName().endsWith("Watchdog")).count();
    }

    private static Command command(String name, Runnable body) {
        return new Command(name) {
            @Override
            public void execute() {
                body.run();
            }
        };
    }
}
