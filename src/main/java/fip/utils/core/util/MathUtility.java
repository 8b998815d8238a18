/*
 * Static helpers for money and rate arithmetic on doubles and BigDecimals: several rounding modes,
 * fuzzy comparison and scale detection. Some roundings take their digit count from a pip price or
 * minimum amount through getScale. Currency codes map to decimal places through legacyPrecision,
 * whose values come from system properties read once when the class loads. roundDoubleUp and
 * roundDoubleDown accept only non-negative rates below 1e9.
 */
package fip.utils.core.util;

import com.google.common.collect.Ordering;
import com.google.common.math.DoubleMath;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Comparator;
import java.util.Date;
import java.util.Objects;

/**
 * Math utility class.
 */
public final class MathUtility {

	/**
	 * Standard double precision 10 decimal places.
	 */
	public static final double COMMON_DOUBLE_PRECISION = 1.0e-10;

	/**
	 * Standard single precision 5 decimal places.
	 */
	public static final double COMMON_FLOAT_PRECISION = 1.0e-5;

	/**
	 * FPM under processing can have round errors - 1.0e-9.
	 */
	public static final double MAX_DOUBLE_ERROR = 1.0e-9;

	/**
	 * Default double comparator.
	 */
	public static final Comparator<Double> DOUBLE_COMPARATOR = Comparator //
			.nullsLast((d1, d2) -> //
					compare(d1, d2, COMMON_DOUBLE_PRECISION));

	/**
	 * Zero date.
	 */
	public static final Date ZERO_DATE = new Date(0L);

	/**
	 * Log for 10 base constant.
	 */
	private static final double LOG_10 = Math.log(10);

	/**
	 * Upper bound (exclusive) for rates accepted by the up/down rounding.
	 */
	private static final double MAX_RATE = 1.0E9;

	/**
	 * Legacy precision from configuration property.
	 */
	private static final int LEGACY_PRECISION = Integer.getInteger("fip.legacy.precision", 2);

	/**
	 * Crypto 0-precision = 0 from configuration property.
	 */
	private static final int CRYPTO_PRECISION_0 = Integer.getInteger("fip.crypto.precision0", 0);

	/**
	 * Crypto 6-precision = 6 from configuration property.
	 */
	private static final int CRYPTO_PRECISION_6 = Integer.getInteger("fip.crypto.precision6", 6);

	/**
	 * Crypto 8-precision = 8 from configuration property.
	 */
	private static final int CRYPTO_PRECISION_8 = Integer.getInteger("fip.crypto.precision8", 8);

	/**
	 * Crypto precision = 9 from configuration property.
	 */
	private static final int CRYPTO_PRECISION_9 = Integer.getInteger("fip.crypto.precision9", 9);

	/**
	 * Crypto precision = 12 from configuration property.
	 */
	private static final int CRYPTO_PRECISION_12 = Integer.getInteger("fip.crypto.precision12", 12);

	/**
	 * Crypto precision = 18 from configuration property.
	 */
	private static final int CRYPTO_PRECISION_18 = Integer.getInteger("fip.crypto.precision18", 18);

	/**
	 * Default decimal digits number as the precision of a value.
	 */
	public static final int DEFAULT_DECIMALS_NUMBER = 20;

	/**
	 * Private constructor
	 */
	private MathUtility() {
	}

	/**
	 * Rounds half away from zero by mirroring negatives. For example, 0.125 at precision 2 gives
	 * floor(12.5 + 0.5) / 100 = 0.13, and -0.125 gives -0.13.
	 */
	public static double roundDouble(double value, int precision) {
		double power = pow(10, precision);

		double result;

		if (value >= 0) {
			result = Math.floor(value * power + 0.5) / power;
		}
		else {
			result = -Math.floor(-value * power + 0.5) / power;
		}

		return result;
	}

	/**
	 * Rounds to the decimal places of pipPrice. A pip price within 1e-10 of zero leaves the rate
	 * unchanged.
	 */
	public static double roundRate(double rate2Round, double amount, double pipPrice) {
		if (!isEqualZero(pipPrice)) {
			return roundRateAtPrecision(rate2Round, amount, (int) Math.abs(getScale(pipPrice)));
		}

		return rate2Round;
	}

	/**
	 * First rounds half-up to one extra digit, then rounds up when amount is positive and down
	 * otherwise, zero included. For example, 1.23449 at precision 4 gives 1.2345 when amount > 0
	 * and 1.2344 otherwise. Negative rates throw.
	 */
	public static double roundRateAtPrecision(double rate2Round, double amount, int precision) {
		if (amount > 0) {
			return roundDoubleUp(roundDouble(rate2Round, precision + 1), precision);
		}
		else {
			return roundDoubleDown(roundDouble(rate2Round, precision + 1), precision);
		}
	}

	/**
	 * The second argument is a pip price, not a digit count: roundDouble(1.23456, 0.005) uses 3
	 * digits and gives 1.235. An int literal such as 2 selects the digit-count overload instead.
	 */
	public static double roundDouble(double aValue, double aPrecision) {
		return roundDouble(aValue, aPrecision, 0);
	}

	public static double roundDouble(double aValue, double pipPrice, int fractional) {
		// For a pip price below 1e-15 the scale is Long.MIN_VALUE. abs leaves that unchanged and
		// the int cast gives 0, so precision is just fractional.
		int precision = (int) Math.abs(getScale(pipPrice)) + fractional;

		return roundDouble(aValue, precision);
	}

	/**
	 * Computes the power by repeated multiplication. Any pow <= 0 returns 1.
	 */
	public static double pow(double value, int pow) {
		double power = 1;

		for (int i = 0; i < pow; i++) {
			power *= value;
		}

		return power;
	}

	/**
	 * Truncates toward negative infinity, not toward zero: floor(-1.239, 2) gives -1.24.
	 */
	public static double floor(double aValue, int aPrecision) {
		double power = pow(10, aPrecision);

		return Math.floor(aValue * power) / power;
	}

	/**
	 * For values above 1, returns the digit count before the point (250 gives 3, 10 gives 2). For
	 * values in (0, 1), returns the negative position of the first significant digit (0.05 gives
	 * -2). Exactly 1 gives 0. Anything below 1e-15, including zero and negatives, gives
	 * Long.MIN_VALUE.
	 */
	public static long getScale(double val) {
		if (val < 1E-15) {
			return Long.MIN_VALUE;
		}

		if (val > 1) {
			return Math.round(Math.floor(Math.log(val) / LOG_10 + 1));
		}
		else if (val < 1 && val > 0) {
			return Math.round(Math.floor(Math.log(val) / LOG_10));
		}

		return 0;
	}

	/**
	 * The tolerance is 1e-10. Values within it compare as 0; otherwise they compare in numeric
	 * order.
	 */
	public static int compare(double number1, double number2) {
		return compare(number1, number2, COMMON_DOUBLE_PRECISION);
	}

	/**
	 * Equals true or false.
	 *
	 * @param number1 the first operand.
	 * @param number2 the second operand.
	 * @return true if equals, false otherwise.
	 */
	public static boolean equal(double number1, double number2) {
		return compare(number1, number2) == 0;
	}

	/**
	 * Equals zero true or false.
	 *
	 * @param number the operand.
	 * @return true if equals, false otherwise.
	 */
	public static boolean isEqualZero(double number) {
		return compare(number, 0) == 0;
	}

	public static boolean isEqualFloatZero(double number) {
		return compare(number, 0, COMMON_FLOAT_PRECISION) == 0;
	}

	/**
	 * Double comparator ordering instance.
	 *
	 * @param precision the precision.
	 * @return the comparator instance.
	 */
	public static Ordering<Double> comparator(double precision) {
		return Ordering.from(
				(d1, d2) -> compare(d1, d2, precision));
	}

	/**
	 * Fuzzy compare of the two given double value.
	 *
	 * @param number1   the first operand.
	 * @param number2   the second operand.
	 * @param precision the precision.
	 * @return The value zero if {@code x} is numerically equal to {@code y}, a
	 * value less than zero if {@code x} is numerically less than
	 * {@code y} and a value greater than zero if {@code x} is numerically
	 * greater than {@code y}.
	 */
	public static int compare(double number1, double number2, double precision) {
		return DoubleMath.fuzzyCompare(number1, number2, precision);
	}

	/**
	 * A null counts as the epoch, so it compares equal to new Date(0) and before any later date.
	 */
	public static int compare(final Date date1, final Date date2) {
		Date date1Corrected = date1;
		Date date2Corrected = date2;

		if (date1Corrected == null) {
			date1Corrected = ZERO_DATE;
		}

		if (date2Corrected == null) {
			date2Corrected = ZERO_DATE;
		}

		return Long.compare(date1Corrected.getTime(), date2Corrected.getTime());
	}

	/**
	 * The tolerance is one digit finer than the currency's precision. With precision 2 it is
	 * 0.001, so -0.0005 is not negative but -0.002 is.
	 */
	public static boolean isNegative(double value, String currencyId) {
		return compare(value, 0, Math.pow(10, -legacyPrecision(currencyId) - 1)) < 0;
	}

	public static int sign(double a) {
		if (a > 0) {
			return 1;
		}
		if (a < 0) {
			return -1;
		}
		return 0;
	}

	/**
	 * Truncating first drops digits past max_fr_length before ceil sees them. For example,
	 * 1.2300000001 with max 8 becomes 1.23 and stays 1.23 at precision 2, instead of becoming
	 * 1.24.
	 */
	public static double roundDoubleUp(double value, int precision, int max_fr_length) {
		value = cutFractionDigits(value, max_fr_length);

		return roundDoubleUp(value, precision);
	}

	/**
	 * Steps by the value's own last decimal place. 1.2345 has 4 fraction digits, so
	 * addPoints(1.2345, 3) gives 1.2348. The 7-digit rounding clears binary noise from the sum.
	 */
	public static double addPoints(double value, int count) {
		double point = getMinPoint(value);

		return roundDouble(value + (point * count), 7);
	}

	public static double removePoints(double value, int count) {
		double point = getMinPoint(value);

		return roundDouble(value - (point * count), 7);
	}

	public static double getMinPoint(double value) {
		int fractionDigitsCount = getAfterDotDigitsNumber(value);

		return roundDouble(1 / Math.pow(10, fractionDigitsCount), 7);
	}

	private static double cutFractionDigits(double value, int max_fr_length) {
		// toPlainString avoids exponent notation, so the decimal point can be found even for small
		// values. Digits are cut without rounding: 1.23456 with 3 becomes 1.234.
		String valueString = BigDecimal.valueOf(value).toPlainString();
		int indexOf = valueString.indexOf('.');
		if (indexOf > 0) {
			String intgr = valueString.substring(0, indexOf);
			String fractionDigits = valueString.substring(indexOf + 1, valueString.length());

			if (fractionDigits.length() > max_fr_length) {
				fractionDigits = fractionDigits.substring(0, max_fr_length);
				value = Double.valueOf(intgr + "." + fractionDigits);
			}
		}

		return value;
	}

	/**
	 * Rounds toward positive infinity for either sign by rounding the magnitude the other way. For
	 * example, -1.235 at precision 2 gives -1.23.
	 */
	public static double roundNegativeDoubleUp(double rate, int precision) {
		return (rate >= 0)
				? roundDoubleUp(rate, precision)
				: -roundDoubleDown(Math.abs(rate), precision);
	}

	/**
	 * Rounds toward negative infinity for either sign: -1.231 at precision 2 gives -1.24.
	 */
	public static double roundNegativeDoubleDown(double rate, int precision) {
		return (rate >= 0)
				? roundDoubleDown(rate, precision)
				: -roundDoubleUp(Math.abs(rate), precision);
	}

	/**
	 * Applies a ceiling at precision digits, but only when the decimal form of rate has more
	 * fraction digits than that.
	 */
	public static double roundDoubleUp(double rate, int precision) {
		if (rate < 0 || precision < 0 || rate >= MAX_RATE) {
			throw new IllegalArgumentException(String.format("can not process value=%s  precision=%s", rate, precision));
		}
		if (Double.compare(rate, 0.0) == 0) {
			return rate;
		}

		// Checking the decimal string first keeps short values intact. 1.1 * 100 is
		// 110.00000000000001 in binary, so ceil alone would turn 1.1 at precision 2 into 1.11.
		String valueString = BigDecimal.valueOf(rate).toPlainString();
		int indexOf = valueString.indexOf('.');

		if (indexOf > 0) {
			int fractionDigits = valueString.length() - indexOf - 1;

			if (fractionDigits <= precision) {
				return rate;
			}
		}
		double power = pow(10, precision);
		double result;

		if (rate >= 0) {
			result = Math.ceil(rate * power) / power;
		}
		else {
			result = -Math.ceil(-rate * power) / power;
		}

		return result;
	}

	public static double roundDoubleDown(double value, int precision, int maxFractionLength) {
		value = cutFractionDigits(value, maxFractionLength);

		return roundDoubleDown(value, precision);
	}

	/**
	 * Up to 1, minAmount only sets the number of decimal places: 0.05 gives 2, so 1.237 becomes
	 * 1.24. Above 1, the amount goes to the nearest multiple: 2600 with 1000 becomes 3000.
	 */
	public static double roundAmount(double amount, double minAmount) {
		if (minAmount <= 0.0d) {
			throw new IllegalArgumentException(String.format("minAmount (%s) should be positive", minAmount));
		}

		if (minAmount <= 1.0d) {
			return roundImpl(amount, (int) Math.abs(getScale(minAmount)));
		}

		final double result;

		if (amount >= 0) {
			result = Math.round(amount / minAmount) * minAmount;
		}
		else {
			// Mirroring keeps halves away from zero, since Math.round(-2.5) is -2. So -2500 with
			// 1000 gives -3000.
			result = -Math.round(-amount / minAmount) * minAmount;
		}

		return result;
	}

	private static double roundImpl(double value, int precision) {
		if (precision < 0) {
			throw new IllegalArgumentException(String.format("Negative precision(%s) doesn't supported", precision));
		}
		else if (precision == 0) {
			return roundDoubleWithTolerance(value, 1, MAX_DOUBLE_ERROR);
		}
		else {
			double power = pow(10, precision);

			return roundDoubleWithTolerance(value, power, MAX_DOUBLE_ERROR);
		}
	}

	/**
	 * Adds the tolerance before Math.round so that products falling just under a half still round
	 * up. For example, 1.005 * 100 is 100.49999999999999; with 1e-9 added it rounds to 101, giving
	 * 1.01.
	 */
	private static double roundDoubleWithTolerance(double value, double multiplier, double tolerance) {
		final double result;

		if (value >= 0) {
			result = Math.round(value * multiplier + tolerance) / multiplier;
		}
		else {
			result = -Math.round(-value * multiplier + tolerance) / multiplier;
		}

		return result;
	}

	/**
	 * Zero matches only zero, and NaN matches nothing; -0.0 counts as zero.
	 */
	public static boolean isSameSign(double one, double another) {
		return (one > 0 && another > 0) || (one < 0 && another < 0) || (one == 0 && another == 0);
	}

	public static boolean isDifferentSign(double one, double another) {
		return !isSameSign(one, another);
	}

	/**
	 * Truncates to precision digits, with the same range checks and short-value shortcut as
	 * roundDoubleUp. For example, 1.23449 at 4 gives 1.2344.
	 */
	public static double roundDoubleDown(double rate, int precision) {
		if (rate < 0 || precision < 0 || rate >= MAX_RATE) {
			throw new IllegalArgumentException(String.format("can not process value=%s precision=%s", rate, precision));
		}
		if (Double.compare(rate, 0.0) == 0) {
			return rate;
		}

		String valueString = BigDecimal.valueOf(rate).toPlainString();
		int indexOf = valueString.indexOf('.');

		if (indexOf > 0) {
			int fractionDigits = valueString.length() - indexOf - 1;

			if (fractionDigits <= precision) {
				return rate;
			}
		}
		double power = pow(10, precision);
		double result = Math.floor(rate * power * 10 / 10) / power;

		return result;
	}

	/**
	 * Counts fraction digits by multiplying by 10 until the value is whole, rounding to 7 digits
	 * at each step to clear binary noise. For example, 1.2345 returns 4, and a whole number
	 * returns 1. Anything still fractional after 8 steps returns 8.
	 */
	public static int getAfterDotDigitsNumber(double value) {
		for (int j = 0; j <= 7; j++) {
			value *= 10;
			value = roundDouble(value, 7);

			if (value == (long) value) {
				return j + 1;
			}
		}

		return 8;
	}

	/**
	 * Integer division truncates toward zero. Positive inputs add the remainder to round up (5
	 * gives 3), while negative inputs already round up (-5 gives -2).
	 */
	public static int divideBy2AndRoundUp(int mt4AgentMarkup) {
		if (mt4AgentMarkup >= 0) {
			return mt4AgentMarkup / 2 + mt4AgentMarkup % 2;
		}

		return mt4AgentMarkup / 2;
	}

	/**
	 * For zero and negative inputs, the negative remainder pulls the result down (-5 gives -3).
	 * Positive inputs truncate down (5 gives 2).
	 */
	public static int divideBy2AndRoundDown(int mt4AgentMarkup) {
		if (mt4AgentMarkup <= 0) {
			return mt4AgentMarkup / 2 + mt4AgentMarkup % 2;
		}

		return mt4AgentMarkup / 2;
	}

	/**
	 * Compares signum values, so zero differs from both positive and negative values.
	 */
	public static boolean signDiffers(double clientOrderAmount, double remainingAmount) {
		return Math.signum(clientOrderAmount) != Math.signum(remainingAmount);
	}

	public static BigDecimal divide(BigDecimal first, BigDecimal second) {
		Objects.requireNonNull(second, "second");
		return Objects.requireNonNull(first, "first")
				.divide(second, DEFAULT_DECIMALS_NUMBER, RoundingMode.HALF_UP);
	}

	public static BigDecimal multiply(BigDecimal first, BigDecimal second) {
		return Objects.requireNonNull(first, "first")
				.multiply(Objects.requireNonNull(second, "second"))
				.setScale(DEFAULT_DECIMALS_NUMBER, RoundingMode.HALF_UP);
	}

	/**
	 * The product is rounded half-up to the currency's legacy precision, for example 8 places for
	 * BTC with default properties.
	 */
	public static BigDecimal multiply(BigDecimal first, BigDecimal second, String currencyId) {
		return Objects.requireNonNull(first, "first")
				.multiply(Objects.requireNonNull(second, "second"))
				.setScale(legacyPrecision(currencyId), RoundingMode.HALF_UP);
	}

	/**
	 * BigDecimal.valueOf goes through Double.toString, so 0.1 stays 0.1 before padding to 20
	 * places instead of taking its full binary expansion.
	 */
	public static BigDecimal toBigDecimal(final double amount) {
		return BigDecimal.valueOf(amount).setScale(DEFAULT_DECIMALS_NUMBER, RoundingMode.HALF_UP);
	}

	/**
	 * NaN is refused up front, because BigDecimal.valueOf would fail on it with
	 * NumberFormatException. Infinities still reach valueOf.
	 */
	public static BigDecimal toLegacyBigDecimal(double amount) {
		if (Double.isNaN(amount)) {
			throw new IllegalArgumentException("Can't process N/A amount");
		}

		return toLegacyBigDecimalImpl(amount, LEGACY_PRECISION);
	}

	public static BigDecimal toLegacyBigDecimal(double amount, final String currency) {
		if (Double.isNaN(amount)) {
			throw new IllegalArgumentException("Can't process N/A amount");
		}

		return toLegacyBigDecimalImpl(amount, legacyPrecision(currency));
	}

	private static BigDecimal toLegacyBigDecimalImpl(final double amount, final int precision) {
		return BigDecimal.valueOf(amount).setScale(precision, RoundingMode.HALF_UP);
	}

	public static double legacyRounding(double value, String currency) {
		return roundDouble(value, legacyPrecision(currency));
	}

	/**
	 * Maps currency codes to decimal places using the crypto precision properties. Null and
	 * unlisted codes get LEGACY_PRECISION, which is 2 unless fip.legacy.precision is set. Matching
	 * is case-sensitive.
	 */
	public static int legacyPrecision(String currency) {
		if (currency == null) {
			return LEGACY_PRECISION;
		}

		switch (currency) {
			case "OMG":
			case "ZRX":
			case "BRD":
			case "BAT":
			case "PAY":
			case "QRL":
			case "CVC":
			case "NMR":
			case "REP":
			case "ETH":
			case "KNC":
			case "MKR":
			case "FUN":
			case "RDN":
				return CRYPTO_PRECISION_18;
			case "XRP":
				return CRYPTO_PRECISION_6;
			case "BTG":
			case "WAX":
			case "LTC":
			case "BTC":
			case "BCH":
				return CRYPTO_PRECISION_8;
			case "ZIL":
				return CRYPTO_PRECISION_12;
			case "GNT":
				return CRYPTO_PRECISION_9;
			case "RMG":
				return CRYPTO_PRECISION_0;
			default:
				return LEGACY_PRECISION;
		}
	}

}
