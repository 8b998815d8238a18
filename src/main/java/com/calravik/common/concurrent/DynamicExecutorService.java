package com.calravik.common.concurrent;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Executor that runs each task at once on up to {@code maxThreads} threads created on demand;
 * idle threads above {@code minThreads} end after a minute.
 */
public class DynamicExecutorService extends ThreadPoolExecutor {

    public DynamicExecutorService(ThreadFactory threadFactory, int minThreads, int maxThreads) {
        super(minThreads, maxThreads, 60, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), threadFactory);
    }
}
