/*
 * Calendar counts, millisecond durations built up from SECOND = 1000, a marker for an unset time,
 * and date and time format patterns. Any class can share them by implementing the interface or by
 * naming it.
 */
package fip.utils.core.time;

public interface ITimeConstants {
    int SECONDS_IN_MINUTE = 60;
    int MINUTES_IN_HOUR = 60;
    int HOURS_IN_DAY = 24;
    int DAYS_IN_WEEK = 7;
    double DAYS_IN_MONTH = 29.6;
    int DAYS_IN_YEAR = 365;

    int MOMENT = 0;
    int TICK = 1;

    long SECOND = 1000L;
    long FIFTH_AN_SECOND = SECOND / 5L;
    long QUARTER_AN_SECOND = SECOND / 4L;
    long HALF_AN_SECOND = SECOND / 2L;
    long TENTH_OF_SECOND = SECOND / 10L;
    long TWO_SECONDS = (SECOND * 2L);
    long FIVE_SECONDS = (SECOND * 10L) / 2L;
    long TEN_SECONDS = (SECOND * 10L);
    long MINUTE = SECONDS_IN_MINUTE * SECOND;
    long FIVE_MINUTES = MINUTE * 5L;
    long TEN_MINUTES = MINUTE * 10L;
    long FIFTEEN_MINUTES = MINUTE * 15L;
    long THIRTY_MINUTES = MINUTE * 30L;
    long HALF_AN_HOUR = MINUTE * 30L;
    long HOUR = MINUTE * MINUTES_IN_HOUR;
    long DAY = HOUR * HOURS_IN_DAY;
    long WEEK = DAY * DAYS_IN_WEEK;
    /**
     * DAYS_IN_MONTH is a double, so the product is computed as a double: 86,400,000 × 29.6 =
     * 2,557,440,000. Math.round then brings it back to a long.
     */
    long MONTH = Math.round(DAY * DAYS_IN_MONTH);
    long YEAR = DAY * DAYS_IN_YEAR;

    /**
     * Long.MIN_VALUE stands for a time that has no value.
     */
    long UNDEFINED_TIME_VALUE = Long.MIN_VALUE;

    String TIME_FORMAT_PATTERN = "HH:mm:ss.SSS";
    String SHORT_TIME_FORMAT_PATTERN = "HH:mm:ss";
    String DATE_FORMAT_PATTERN = "MM.dd.yyyy HH:mm:ss.SSS";
    String DATE_FORMAT_PATTERN_WITH_TIME_ZONE = "MM.dd.yyyy HH:mm:ss.SSS z";
}
