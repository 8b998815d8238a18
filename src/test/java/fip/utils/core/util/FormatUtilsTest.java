/*
 * Checks that prices and amounts print in plain decimal without an exponent or trailing zeros, and
 * that a formatted timestamp parses back to the same millisecond.
 */
package fip.utils.core.util;

import static org.junit.Assert.assertEquals;

import fip.utils.core.time.ITimeConstants;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class FormatUtilsTest {

    @Test
    public void formatsPricesAmountsAndTimestamps() throws Exception {
        assertEquals("1.2345", FormatUtils.formatPrice(1.2345));
        assertEquals("0.00000001", FormatUtils.formatPrice(1e-8));
        assertEquals("12000000", FormatUtils.formatAmount(1.2e7));
        assertEquals("-0.5", FormatUtils.formatAmount(-0.50));

        // The value ends in 123 ms, so the round trip only holds if the format keeps milliseconds.
        String text = FormatUtils.formatTimestamp(1_500_000_000_123L);
        assertEquals(1_500_000_000_123L,
                new SimpleDateFormat(ITimeConstants.DATE_FORMAT_PATTERN_WITH_TIME_ZONE).parse(text).getTime());
    }
}
