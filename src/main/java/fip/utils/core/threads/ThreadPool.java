/*
 * Runs Command objects on a resizable set of daemon threads that share one FIFO queue, with all
 * state guarded by the pool's own monitor. execute queues a command and wakes one waiting thread.
 * A PooledThread takes commands in order, and when free threads cannot cover the queue it starts
 * inc more threads, up to max. A Watchdog wakes every shrink timeout and marks idle threads above
 * min to exit, sizing the cut from the lowest free count of the past window. start must be called
 * before any queued command runs.
 */
package fip.utils.core.threads;

import com.google.common.base.Preconditions;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ThreadPool {

    public static final int DEFAULT_MINIMUM_THREAD_NUMBER = 10;
    public static final int DEFAULT_MAXIMUM_THREAD_NUMBER = 50;
    public static final int DEFAULT_INCREMENT_NUMBER = 10;
    public static final long MINIMUM_SHRINK_TIMEOUT = 60 * 1000L;
    public static final float DEFAULT_SHRINK_FACTOR = 0.8f;
    private static final Logger logger = LoggerFactory.getLogger(ThreadPool.class);

    /**
     * Threads not yet marked to die. The Watchdog removes a thread from here when it marks it, so
     * total minus this size is the number marked but not yet exited.
     */
    private final List ts = new LinkedList();
    private final LinkedList commandQueue = new LinkedList();
    private final int min, max, inc;
    private final long timeout;
    private final float factor;
    private final String threadNameModifier;
    /**
     * total counts created threads until they exit. free counts threads not running a command,
     * including ones still starting. starting counts threads that have not yet begun their first
     * pass. peak holds the lowest free value seen since the Watchdog last reset it.
     */
    private int total, free, starting, peak, threadCounter;

    public ThreadPool(int minimumThreadNumber, int maximumThreadNumber, int incrementNumber, long shrinkTimeout, float shrinkFactor,
            String threadNameModifier) {
        Preconditions.checkArgument(minimumThreadNumber >= 1, "minimumThreadNumber cannot be less than 1: %s", minimumThreadNumber);
        Preconditions.checkArgument(maximumThreadNumber >= minimumThreadNumber,
                "maximumThreadNumber cannot be less than minimumThreadNumber but %s<%s", maximumThreadNumber, minimumThreadNumber);
        Preconditions.checkArgument(incrementNumber >= 1, "incrementNumber cannot be less than 1: %s", incrementNumber);
        Preconditions.checkArgument(shrinkTimeout >= MINIMUM_SHRINK_TIMEOUT,
                "shrinkTimeout cannot be less than MINIMUM_SHRINK_TIMEOUT but %s<%s", shrinkTimeout, MINIMUM_SHRINK_TIMEOUT);
        Preconditions.checkArgument((shrinkFactor > 0.0f && shrinkFactor <= 1.0f), "shrinkFactor must be within (0, 1]: %s",
                shrinkFactor);
        if (threadNameModifier == null) {
            threadNameModifier = "";
        }
        this.threadNameModifier = threadNameModifier;

        min = minimumThreadNumber;
        max = maximumThreadNumber;
        inc = incrementNumber;
        timeout = shrinkTimeout;
        factor = shrinkFactor;
    }

    /**
     * Sets peak to min so the first shrink window starts from the initial count, then starts the
     * Watchdog and min threads. A second call would start another Watchdog and more threads.
     */
    public synchronized void start() {
        peak = min;
        new Watchdog().start();
        createAndStartThreadsInSync(min);
    }

    private void createAndStartThreadsInSync(int n) {
        assert Thread.holdsLock(this);

        // Caps growth at max: with max 50 and total 45, a request for 10 creates only 5, and at
        // total 50 nothing is created.
        n = Math.min(n, max - total);

        if (n > 0) {
            // Counters rise before the threads run, so a new thread's first pass only lowers
            // starting and is already counted as free.
            total += n;
            free += n;
            starting += n;

            // Create threads
            for (int i = 0; i < n; i++) {
                Thread t = new PooledThread("PT/" + threadNameModifier + "#" + threadCounter++);
                ts.add(t);
                t.start();
            }

            logger.info("Enlarged by {}. Total: {}. Free: {}. Marked to die: {}. queue: {}", n, total, free, total - ts.size(),
                    commandQueue.size());
        }
    }

    public void execute(Command command) {
        Preconditions.checkNotNull(command, "command can not be null here");
        synchronized (this) {
            commandQueue.add(command);
            // One notify per queued command wakes a single waiting thread. Busy threads pick up
            // work on their next pass because they check the queue before waiting.
            this.notify();
        }
    }

    // ---- private classes ----

    /**
     * Thread class that is reused and pooled
     */
    private final class PooledThread extends Thread {

        private boolean busy;
        private volatile boolean keepRunning = true;

        public PooledThread(String name) {
            super(name);
            setDaemon(true);
        }

        @Override
        public void run() {
            // Shadows the volatile field, which is copied into this local only under the pool
            // lock. On the first pass, 0 and 1 mark the thread as started without recounting it as
            // free; later passes use 1 and 0 to return it to free.
            boolean keepRunning = true;
            int freeIncrement = 0;
            int startingDecrement = 1;
            while (keepRunning) {
                Command command = null;
                // find cmd
                synchronized (ThreadPool.this) {
                    busy = false;
                    free += freeIncrement;
                    starting -= startingDecrement;
                    // await at least one command
                    while (commandQueue.isEmpty()) {
                        try {
                            ThreadPool.this.wait();
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }

                    // get CMD
                    if (!commandQueue.isEmpty()) {
                        busy = true;
                        free--;
                        // Grows only when no new threads are still starting and free threads fall
                        // short of the queue, which still holds this command. With free 2 after
                        // the decrement and 4 queued, 2 - 4 is negative, so inc threads start.
                        if (starting <= 0 && (free - commandQueue.size()) < 0) {
                            createAndStartThreadsInSync(inc);
                        }
                        if (free < peak) {
                            peak = free;
                        }
                        command = (Command) commandQueue.removeFirst();
                    }

                    // copy state
                    keepRunning = this.keepRunning;
                }

                // execute command
                if (command != null) {
                    long startTime = System.currentTimeMillis();
                    try {
                        command.execute();
                        logger.debug("CMD {} succeeded ( {} ms): ", command, System.currentTimeMillis() - startTime);
                    } catch (Throwable err) {
                        logger.error("Error while executing CMD {} : ( {} ms): ", command, System.currentTimeMillis() - startTime, err);
                    }
                }

                if (keepRunning) {
                    freeIncrement = 1;
                    startingDecrement = 0;
                } else { // !keepRunning
                    // A marked thread still runs the command it took and then leaves the loop. It
                    // lowers only total, because free was already decremented when it took that
                    // command.
                    synchronized (ThreadPool.this) {
                        total--;
                    }
                }
            }
        }
    }

    /**
     * Thread that manages threads pool.
     */
    private final class Watchdog extends Thread {

        public Watchdog() {
            setName("PT/" + threadNameModifier + "#" + "Watchdog");
            setDaemon(true);
        }

        @Override
        public void run() {
            for (;;) {

                // sleep
                {
                    long now = System.currentTimeMillis();

                    // Sleeps in a loop so an interrupt does not end the wait. After each wake, t
                    // is lowered by the time elapsed since now.
                    for (long t = timeout; t > 0; t -= (System.currentTimeMillis() - now)) {
                        try {
                            sleep(t);
                        } catch (InterruptedException e) {
                            // ignore
                        }
                    }
                }

                // shrink pool if necessary
                synchronized (ThreadPool.this) {

                    // how many threads should we shrink?
                    int m = Math.min((int) (peak * factor), ts.size() - min);

                    // reset peak with current free threads
                    peak = free;

                    // try to shrink
                    if (m > 0) {
                        // m is the smaller of peak times factor, truncated, and the number of live
                        // threads above min. With peak 12 and factor 0.8 that gives 9; with 30
                        // live threads and min 10, 20 may go, so up to 9 idle threads are marked.
                        // peak was already reset to free for the next window.
                        int j = 0;
                        for (Iterator iterator = ts.iterator(); iterator.hasNext() && j < m; ) {
                            PooledThread t = (PooledThread) iterator.next();

                            // kill thread if it is not being executed
                            if (!t.busy) {
                                // Only idle threads are marked. Such a thread reads this flag
                                // under the lock after it next takes a command, runs that command,
                                // and then exits.
                                t.keepRunning = false;
                                iterator.remove();
                                j++;
                            }
                        }
                        if (j > 0) {
                            logger.info("Shrinked by {}. Total: {}. Free: {}. Marked to die: {}. max(free)/tframe: {}", j, total, free,
                                    (total - ts.size()), peak);
                        }
                    }
                }
            }
        }
    }
}
