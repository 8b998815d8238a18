/*
 * Turns prices, amounts and epoch-millisecond timestamps into display strings. Prices and amounts
 * are delegated to an external formatter with the same simple name. Timestamps go through a
 * per-thread DateTimeFormatter.
 */
package fip.utils.core.util;

import fip.utils.core.time.ITimeConstants;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public final class FormatUtils {
    /**
     * Each thread builds its formatter on first use, with the zone-bearing pattern and the JVM
     * default zone as it is at that moment.
     */
    private static final ThreadLocal<DateTimeFormatter> TIME_FORMATTER_THREAD_LOCAL = ThreadLocal.withInitial(() ->
            DateTimeFormatter.ofPattern(ITimeConstants.DATE_FORMAT_PATTERN_WITH_TIME_ZONE)
                    .withZone(ZoneId.systemDefault()));

    private FormatUtils() {
        // Utility class
    }

    public static String formatPrice(double price) {
        // The fully qualified name is needed because this class has the same simple name.
        return com.calravik.common.utils.FormatUtils.format(price, 20);
    }

    public static String formatAmount(double amount) {
        return com.calravik.common.utils.FormatUtils.format(amount);
    }

    public static String formatTimestamp(long timestamp) {
        return TIME_FORMATTER_THREAD_LOCAL.get().format(Instant.ofEpochMilli(timestamp));
    }
}
