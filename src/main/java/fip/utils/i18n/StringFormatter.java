/*
 * Formats dates and times in the New York zone and maps trade amounts to buy or sell labels, using
 * the locale and strings of the holder from ResourceFactory. The locale, labels and "not defined"
 * text are read once when the class loads, while the date formats are created lazily per thread
 * from that locale.
 */
package fip.utils.i18n;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * To work/retrieve strings related information, like
 * date formatting and strings load from resources.
 */
public final class StringFormatter {

    /**
     * Time pattern. New York time zone.
     */
    private static final String TIME_FULL_PATTERN = "HH:mm:ss";

    /**
     * Timestamp full pattern. New York time zone.
     */
    private static final String TIMESTAMP_PATTERN = "MM/dd/yyyy, HH:mm:ss";

    /**
     * Time zones
     */
    private static final TimeZone NEW_YORK_TIME_ZONE = TimeZone.getTimeZone("America/New_York");

    /**
     * Static fields initialize top to bottom, so this holder must be assigned before LOCALE and
     * the label constants that read from it.
     */
    private static final ResourceHolder resourceHolder = ResourceFactory.getResourceHolder();

    /**
     * I18N properties
     */
    private static final Locale LOCALE = resourceHolder.getLocale();

    /**
     * One formatter per thread, because SimpleDateFormat keeps mutable state and is not safe to
     * share across threads.
     */
    private static final ThreadLocal<DateFormat> timeFormatFullNewYork =
            ThreadLocal.withInitial(() -> create(TIME_FULL_PATTERN, LOCALE, NEW_YORK_TIME_ZONE));

    private static final ThreadLocal<DateFormat> timestampFormatNewYork =
            ThreadLocal.withInitial(() -> create(TIMESTAMP_PATTERN, LOCALE, NEW_YORK_TIME_ZONE));

    private static final String BUY = resourceHolder.getStringResource("BUY", "BUY");
    private static final String SELL = resourceHolder.getStringResource("SELL", "SELL");
    private static final String NOT_DEFINED = resourceHolder.getStringResource("Not_defined", "N/A");

    private StringFormatter() {

    }

    public static DateFormat create(String pattern, Locale locale, TimeZone zone) {
        DateFormat simpleDateFormat = create(pattern, locale);
        simpleDateFormat.setTimeZone(zone);

        return simpleDateFormat;
    }

    /**
     * Non-lenient, so parsing with the returned format rejects out-of-range fields such as month
     * 13 instead of rolling them over.
     */
    public static DateFormat create(String pattern, Locale locale) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        simpleDateFormat.setLenient(false);

        return simpleDateFormat;
    }

    /**
     * Zero and positive amounts map to BUY; only negative ones map to SELL.
     */
    public static String getDirectionString(double amount) {
        String direction;
        if (amount < 0) {
            direction = SELL;
        } else {
            direction = BUY;
        }

        return direction;
    }

    /**
     * A null time yields the localized "not defined" text, "N/A" by default, instead of throwing.
     */
    public static String formatTimeFullNewYork(final Date time) {
        return time == null ? NOT_DEFINED : timeFormatFullNewYork.get().format(time);
    }

    public static String formatTimestampNewYork(final Date timestamp) {
        return timestamp == null ? NOT_DEFINED : timestampFormatNewYork.get().format(timestamp);
    }
}
