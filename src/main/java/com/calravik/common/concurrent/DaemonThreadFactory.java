/*
 * Makes daemon threads, which don't keep the JVM alive, and numbers them in creation order from
 * one counter.
 */
package com.calravik.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Creates daemon threads named after the given name: {@code name-1}, {@code name-2}, ...
 */
public class DaemonThreadFactory implements ThreadFactory {

    private final String name;
    private final AtomicInteger counter = new AtomicInteger();

    public DaemonThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        // The atomic increment gives concurrent callers distinct suffixes starting at 1, so a
        // factory named io yields io-1, then io-2.
        Thread thread = new Thread(runnable, name + "-" + counter.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
