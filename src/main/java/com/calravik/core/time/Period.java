/*
 * Describes a span of time as a count plus the TimeUnit it is measured in.
 */
package com.calravik.core.time;

import java.util.concurrent.TimeUnit;

public interface Period {

    long getDurability();

    TimeUnit getUnit();

}
