package com.calravik.common.util;

/**
 * {@link TimeMachine} of the system clock.
 */
public class SystemTimeMachine implements TimeMachine {

    @Override
    public long nanoTime() {
        return System.nanoTime();
    }
}
