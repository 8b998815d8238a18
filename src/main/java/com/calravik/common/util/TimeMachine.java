package com.calravik.common.util;

/**
 * Source of time, replaceable to control time.
 */
public interface TimeMachine {

    long nanoTime();
}
