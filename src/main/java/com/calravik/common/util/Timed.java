/*
 * Pairs a value with a long timestamp, and ordering compares timestamps only, so two instances
 * with equal times compare as 0 whatever their values.
 */
package com.calravik.common.util;

/**
 * A value with a timestamp, ordered by the timestamp.
 */
public final class Timed<T> implements Comparable<Timed<?>> {

    private final long timestamp;
    private final T value;

    private Timed(long timestamp, T value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    public static <T> Timed<T> withTime(long timestamp, T value) {
        return new Timed<T>(timestamp, value);
    }

    public long getTimestamp() {
        return timestamp;
    }

    public T getValue() {
        return value;
    }

    @Override
    public int compareTo(Timed<?> other) {
        // Long.compare avoids the overflow a subtraction would hit, for example Long.MIN_VALUE
        // against 1.
        return Long.compare(timestamp, other.timestamp);
    }

    @Override
    public String toString() {
        return "Timed{" + timestamp + ", " + value + '}';
    }
}
