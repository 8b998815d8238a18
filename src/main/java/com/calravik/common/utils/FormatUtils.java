package com.calravik.common.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Formats numbers as plain decimal text, without exponent and trailing zeros.
 */
public final class FormatUtils {

    private FormatUtils() {
        // Utility class
    }

    public static String format(double value, int maxFractionDigits) {
        return BigDecimal.valueOf(value).setScale(maxFractionDigits, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static String format(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }
}
