/*
 * Passes items to a batch function so that items sharing an id are handled one batch at a time, in
 * timestamp order, while different ids proceed in parallel. addToBatch stamps items with the time
 * machine's nanoTime and appends them to the id's Entry, creating and enqueuing a new Entry when
 * none exists or the old one is finished. Worker loops take the entry whose head item is oldest,
 * lock its id, drain up to the current batch size and call the batch function. The entry is then
 * re-enqueued with its next timestamp, or finished when empty.
 */
package com.calravik.core;

import com.calravik.common.util.SystemTimeMachine;
import com.calravik.common.util.TimeMachine;
import com.calravik.common.util.Timed;

import fip.utils.core.collection.CollectionsUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link IdBatchExecutor} executes items grouped by id: items with different ids are processed in parallel,
 * items with the same id are processed in batches in the order of their timestamps.
 * <pre>
 *     The flow of processing is following;
 *          * added items are timestamped and put into the {@link Entry} of their id
 *          * entries are kept in a priority queue ordered by the timestamp of their oldest item
 *          * worker {@link WorkerTask}s in an endless loop take an entry from that queue
 *          * the worker locks by the entry's id (the order of items will not be changed via this step)
 *          * no more than max batch size items are polled from the entry
 *          * the worker passes the batch to the batch executor
 *          * the entry is put back to the queue with the timestamp of its next item, or finished if it is empty
 *     </pre>
 *
 */
public class IdBatchExecutor<T> {
    private static final Logger logger = LoggerFactory.getLogger(IdBatchExecutor.class);

    /**
     * Key used by the overloads without an id, so all such items share one entry and one lock and
     * form a single timestamp-ordered stream.
     */
    private static final Long DEFAULT_ID = 0L;

    /**
     * Holds each live entry at most once, wrapped with the timestamp of its oldest item; only the
     * thread that installs an entry and the worker that last took it put it here.
     */
    private final PriorityBlockingQueue<Timed<Entry>> queueOfQueue = new PriorityBlockingQueue<>();
    /**
     * Current entry per id; a finished entry can stay here until the next addToBatch for that id
     * replaces it.
     */
    private final ConcurrentMap<Object, Entry> id2Queue = new ConcurrentHashMap<>();
    private final Function<Object, Lock> lockProvider;
    private final TimeMachine timeMachine;
    private final Function<List<T>, Void> batchExecutor;
    private final ExecutorService executorService;

    public IdBatchExecutor(final ExecutorService executorService,
                           final int workerTaskNumber,
                           final Supplier<Integer> maxBatchSize,
                           final Function<Object, Lock> lockProvider,
                           final Function<List<T>, Void> batchExecutor) {
        this(new SystemTimeMachine(), executorService, workerTaskNumber, maxBatchSize, lockProvider, batchExecutor);
    }

    public IdBatchExecutor(final TimeMachine timeMachine,
                           final ExecutorService executorService,
                           final int workerTaskNumber,
                           final Supplier<Integer> maxBatchSize,
                           final Function<Object, Lock> lockProvider,
                           final Function<List<T>, Void> batchExecutor) {
        this.timeMachine = Objects.requireNonNull(timeMachine, " timeMachine should be null here");
        this.executorService = Objects.requireNonNull(executorService, "executorService should be not null");
        this.lockProvider = Objects.requireNonNull(lockProvider, " lockProvider must not be null");
        this.batchExecutor = Objects.requireNonNull(batchExecutor, " timeMachine should be null here");

        if (workerTaskNumber <= 0) {
            throw new IllegalArgumentException(" workTaskCount should be positive");
        }

        // Each WorkerTask loops until interrupted, so the executor needs at least workerTaskNumber
        // threads for all of them to run at once; extra tasks wait for a free thread.
        for (int i = 0; i < workerTaskNumber; ++i) {
            executorService.execute(new WorkerTask(maxBatchSize));
        }
    }

    public void addToBatch(final Object id, Iterable<T> values) {
        final List<Timed<T>> list = StreamSupport.stream(values.spliterator(), false)
                .map(input -> Timed.withTime(timeMachine.nanoTime(), input)).collect(Collectors.toList());
        // An empty call returns early, because enqueuing a fresh entry below reads the timestamp
        // of its first item.
        if (list.isEmpty()) {
            return;
        }
        boolean shouldAdd2ProcessingQueue;
        Entry entryToAdd;
        // Retries until the items land in an unfinished entry. putIfAbsent and replace settle
        // races between adders, and addAll returns false if a worker finished the entry after it
        // was read. A false result restarts the loop, which then installs a new entry.
        do {
            shouldAdd2ProcessingQueue = false;
            entryToAdd = id2Queue.get(id);
            if (entryToAdd == null) {
                final Entry newValue = new Entry(id);
                final Entry cached = id2Queue.putIfAbsent(id, newValue);
                if (cached == null) {
                    shouldAdd2ProcessingQueue = true;
                    entryToAdd = newValue;
                } else {
                    entryToAdd = cached;
                }
            } else if (entryToAdd.isFinished()) {
                final Entry newValue = new Entry(id);
                if (id2Queue.replace(id, entryToAdd, newValue)) {
                    shouldAdd2ProcessingQueue = true;
                    entryToAdd = newValue;
                } else {
                    entryToAdd = null;
                }
            }
        } while (entryToAdd == null || !entryToAdd.addAll(list));
        // Only the thread that installed the entry enqueues it, so it is queued once; its items
        // were added first, so peek returns an item.
        if (shouldAdd2ProcessingQueue) {
            queueOfQueue.add(Timed.withTime(entryToAdd.peek().getTimestamp(), entryToAdd));
        }

    }

    public void addToBatch(final Iterable<T> values) {
        addToBatch(DEFAULT_ID, values);
    }


    public void addToBatch(final Object id, T value) {
        addToBatch(id, Collections.singletonList(value));
    }

    public void addToBatch(T value) {
        addToBatch(DEFAULT_ID, (value));
    }

    /**
     * Relies on shutdownNow interrupting the workers, which ends their loops; items still held in
     * entries are left unprocessed.
     */
    public void stop() {
        executorService.shutdownNow();
    }

    private class WorkerTask implements Runnable {
        private final Supplier<Integer> maxBatchSize;

        WorkerTask(final Supplier<Integer> maxBatchSize) {
            this.maxBatchSize = maxBatchSize;
        }

        @Override
        public void run() {
            while (!Thread.currentThread().isInterrupted()) {
                Entry entry = null;
                try {
                    entry = queueOfQueue.take().getValue();
                    Object id = entry.getId();
                    // The per-id lock is held across the drain and the batch call, so batches of
                    // one id never overlap, even when another worker takes a replacement entry for
                    // that id.
                    final Lock clusterLock = lockProvider.apply(id);
                    assert clusterLock != null : " clusterLock is not null";
                    clusterLock.lock();
                    try {
                        final List<T> batchList = new ArrayList<>();
                        // Read on every pass, so the supplier can change the batch size at run
                        // time. With a size of 3 and 5 queued items, this pass takes the 3 oldest,
                        // and the entry returns to the queue stamped with the fourth.
                        int batch = Objects.requireNonNull(maxBatchSize.get(), " batch size should not be null");
                        for (int i = 0; i < batch; i++) {
                            final Timed<T> timedValue = entry.poll();
                            if (timedValue == null) {
                                break;
                            }
                            batchList.add(timedValue.getValue());
                        }
                        if (!batchList.isEmpty()) {
                            try {
                                batchExecutor.apply(batchList);
                            } catch (final Throwable t) {
                                logger.error(" Can't execute {}=", CollectionsUtils.toString("batchList", batchList, 10), t);
                            }
                        }
                    } finally {
                        clusterLock.unlock();
                    }
                } catch (InterruptedException e) {
                    logger.warn("worker task was interrupted!");
                    // Restoring the interrupt flag ends the while loop at its next check.
                    Thread.currentThread().interrupt();
                } catch (final Exception e) {
                    logger.error("worker task", e);
                } finally {
                    // Runs after failures too, so a taken entry is either re-enqueued or finished
                    // and is not dropped while it still holds items.
                    if (entry != null) {
                        Timed<Entry> timedUpdatedEntry = entry.update();
                        if (!entry.isFinished()) {
                            queueOfQueue.put(timedUpdatedEntry);
                        }
                    }
                }
            }
        }
    }

    /**
     * Per-id queue of timestamped items; once finished it rejects further adds, which makes
     * addToBatch create a replacement entry.
     */
    private class Entry {
        private final Object id;
        private final PriorityBlockingQueue<Timed<T>> timedValues = new PriorityBlockingQueue<>();
        private volatile boolean finished = false;

        private Entry(Object id) {
            this.id = id;
        }

        public Timed<T> poll() {
            return timedValues.poll();
        }

        public Timed<T> peek() {
            return timedValues.peek();
        }

        public Object getId() {
            return id;
        }

        public synchronized boolean add(Timed<T> timedValue) {
            return !finished && timedValues.add(timedValue);
        }

        public boolean isFinished() {
            return finished;
        }

        /**
         * Synchronized with add and addAll, so no item can slip in between finding the queue empty
         * and setting finished; any later add fails and goes to a new entry. The Long.MAX_VALUE
         * stamp marks the finished case, which the worker does not enqueue.
         */
        public synchronized Timed<Entry> update() {
            Timed<T> peek = timedValues.peek();
            if (peek == null) {
                finished = true;
                return Timed.withTime(Long.MAX_VALUE, this);
            } else {
                return Timed.withTime(peek.getTimestamp(), this);
            }
        }

        @Override
        public String toString() {
            return "Entry{ id=" + id + CollectionsUtils.toString(", timedValues=", timedValues, 10) + ", hash=" + hashCode() + '}';
        }

        public synchronized boolean addAll(Collection<Timed<T>> theTimedValues) {
            return !finished && timedValues.addAll(theTimedValues);
        }
    }
}
