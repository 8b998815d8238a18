/*
 * Immutable Period that keeps the count and unit exactly as given. Neither value is checked, so a
 * negative count or a null unit is stored as is.
 */
package com.calravik.core.time;

import java.util.concurrent.TimeUnit;

public final class TimePeriod implements Period {

    private final long durability;
    private final TimeUnit unit;

    public TimePeriod(long durability, TimeUnit unit) {
        this.durability = durability;
        this.unit = unit;
    }

    /**
     * Shorthand for the constructor. Each call builds a new instance; nothing is cached.
     */
    public static TimePeriod of(long durability, TimeUnit unit) {
        return new TimePeriod(durability, unit);
    }

    @Override
    public long getDurability() {
        return durability;
    }

    @Override
    public TimeUnit getUnit() {
        return unit;
    }

    @Override
    public String toString() {
        return "TimePeriod{" +
                "durability=" + durability +
                ", unit=" + unit +
                '}';
    }
}
