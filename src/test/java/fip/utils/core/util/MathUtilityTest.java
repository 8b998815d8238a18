/*
 * Pins down the rounding, scaling and comparison rules of MathUtility with exact expected values.
 * It also covers two small helpers, NullsAreDefaultComparator and TimeMeter. Each test calls
 * static methods directly and compares doubles with a delta of EXACT, so a result that differs in
 * its last binary digit fails. The refusal test collects every input that must throw
 * IllegalArgumentException in one list and runs each call in turn.
 */
package fip.utils.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fip.utils.core.time.TimeMeter;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class MathUtilityTest {

    /**
     * A delta of zero makes assertEquals on doubles demand exact equality, so each expected
     * literal must be exactly the double the method returns.
     */
    private static final double EXACT = 0;

    @Test
    public void roundsHalfAwayFromZeroAndRatesTowardsTheAmountSide() {
        // Halves go away from zero: 1.2345 at 3 digits gives 1.235, -1.2345 gives -1.235, and -2.5
        // at 0 digits gives -3 rather than -2.
        assertEquals(1.235, MathUtility.roundDouble(1.2345, 3), EXACT);
        assertEquals(-1.235, MathUtility.roundDouble(-1.2345, 3), EXACT);
        assertEquals(-3.0, MathUtility.roundDouble(-2.5, 0), EXACT);

        // roundRate rounds to the pip price in the direction the amount's sign picks. With 0.0001,
        // 1.23451 goes up to 1.2346 for +1000 and down to 1.2345 for -1000. A pip price of 0
        // leaves the rate as given.
        assertEquals("up for a positive amount", 1.2346, MathUtility.roundRate(1.23451, 1000, 0.0001), EXACT);
        assertEquals("down for a negative amount", 1.2345, MathUtility.roundRate(1.23451, -1000, 0.0001), EXACT);
        assertEquals("no pip price, no rounding", 1.23456, MathUtility.roundRate(1.23456, 5, 0), EXACT);
        // Here the precision is a digit count instead of a pip price; with amount -1 the value
        // 1.23449 at 4 digits is rounded down to 1.2344.
        assertEquals(1.2344, MathUtility.roundRateAtPrecision(1.23449, -1, 4), EXACT);

        // roundAmount goes to the nearest multiple of the minimum amount: 1234.5678 gives 1234.57
        // with 0.01 and 1200 with 100. The tie -1250 with 100 goes away from zero to -1300.
        assertEquals(1234.57, MathUtility.roundAmount(1234.5678, 0.01), EXACT);
        assertEquals(1200.0, MathUtility.roundAmount(1234.5678, 100), EXACT);
        assertEquals(-1300.0, MathUtility.roundAmount(-1250, 100), EXACT);
        // floor goes towards negative infinity, so -1.231 at 2 digits gives -1.24, not -1.23.
        assertEquals(1.23, MathUtility.floor(1.239, 2), EXACT);
        assertEquals(-1.24, MathUtility.floor(-1.231, 2), EXACT);
        // roundDoubleUp and roundDoubleDown take only non-negative values and digit counts;
        // refusesWhatItCanNotRound lists the refused cases.
        assertEquals(1.24, MathUtility.roundDoubleUp(1.231, 2), EXACT);
        assertEquals(1.23, MathUtility.roundDoubleDown(1.239, 2), EXACT);
    }

    @Test
    public void roundsZeroAndRatesPrintedInScientificNotation() {
        // Zero comes back unchanged from both negative-value variants and from
        // roundRateAtPrecision.
        assertEquals(0, MathUtility.roundNegativeDoubleUp(0, 4), EXACT);
        assertEquals(0, MathUtility.roundNegativeDoubleDown(0, 4), EXACT);
        assertEquals(0, MathUtility.roundRateAtPrecision(0, 1000, 4), EXACT);
        // Double.toString writes values below 0.001 with an exponent, and these cases use such
        // values. 0.000012345 at 8 digits goes up to 0.00001235 and down to 0.00001234.
        assertEquals("0.000012345 up at 8 digits", 0.00001235, MathUtility.roundDoubleUp(1.2345E-5, 8), EXACT);
        assertEquals(0.00001234, MathUtility.roundDoubleDown(1.2345E-5, 8), EXACT);
        assertEquals("fraction cut at 6 digits", 0.000123, MathUtility.roundDoubleDown(1.23456E-4, 6, 6), EXACT);
        assertEquals(0.00012, MathUtility.roundDoubleUp(1.2345E-4, 5, 5), EXACT);
        // Values of 10 million and more also print with an exponent; 12345678 is expected back
        // unchanged with these arguments.
        assertEquals(1.2345678E7, MathUtility.roundDoubleUp(1.2345678E7, 2, 1), EXACT);
    }

    @Test
    public void roundsAmountsToTheNearestMinimumAmount() {
        // Ties go up here: 2.5 with a minimum of 1 gives 3. 1.005 with 0.01 gives 1.01, although
        // the nearest double to 1.005 lies slightly below it.
        assertEquals(2, MathUtility.roundAmount(2.4, 1), EXACT);
        assertEquals(3, MathUtility.roundAmount(2.5, 1), EXACT);
        assertEquals(1.2, MathUtility.roundAmount(1.24, 0.1), EXACT);
        assertEquals(1.01, MathUtility.roundAmount(1.005, 0.01), EXACT);
    }

    @Test
    public void scalesPointsAndPrecisions() {
        // The expected scales follow the ceiling of log10: 0.0001 gives -4, 1 gives 0, and 250
        // gives 3 since log10 250 is about 2.4. Zero gives Long.MIN_VALUE.
        assertEquals(-4, MathUtility.getScale(0.0001));
        assertEquals(0, MathUtility.getScale(1));
        assertEquals(3, MathUtility.getScale(250));
        assertEquals(Long.MIN_VALUE, MathUtility.getScale(0));

        // Points are units of the value's last decimal digit: 3 points on 1.2345 are 0.0003, and 2
        // points on 105.1 are 0.2.
        assertEquals(1.2348, MathUtility.addPoints(1.2345, 3), EXACT);
        assertEquals(1.2342, MathUtility.removePoints(1.2345, 3), EXACT);
        assertEquals(105.3, MathUtility.addPoints(105.1, 2), EXACT);

        // Each currency code maps to a decimal count; USD and a null code both give 2.
        assertEquals(18, MathUtility.legacyPrecision("ETH"));
        assertEquals(6, MathUtility.legacyPrecision("XRP"));
        assertEquals(8, MathUtility.legacyPrecision("BTC"));
        assertEquals(12, MathUtility.legacyPrecision("ZIL"));
        assertEquals(9, MathUtility.legacyPrecision("GNT"));
        assertEquals(0, MathUtility.legacyPrecision("RMG"));
        assertEquals(2, MathUtility.legacyPrecision("USD"));
        assertEquals(2, MathUtility.legacyPrecision(null));

        // toLegacyBigDecimal scales to that count: 1.005 with the default of 2 becomes 1.01, while
        // BTC's 8 keeps 1.23456789 whole.
        assertEquals(new BigDecimal("1.01"), MathUtility.toLegacyBigDecimal(1.005));
        assertEquals(new BigDecimal("1.23456789"), MathUtility.toLegacyBigDecimal(1.23456789, "BTC"));
        // divide keeps 20 decimals for 1/3; multiply rounds 1.5 × 1.25 = 1.875 to USD's 2
        // decimals, giving 1.88.
        assertEquals(new BigDecimal("0.33333333333333333333"), MathUtility.divide(BigDecimal.ONE, BigDecimal.valueOf(3)));
        assertEquals(new BigDecimal("1.88"), MathUtility.multiply(new BigDecimal("1.5"), new BigDecimal("1.25"), "USD"));

        // compare returns 0 when the values are within the tolerance: 1.0 and 1.001 are, 1.0 and
        // 1.1 are not. equal accepts a difference of 1e-11 with no tolerance passed.
        assertEquals(0, MathUtility.compare(1.0, 1.001, 0.01));
        assertEquals(-1, MathUtility.compare(1.0, 1.1, 0.01));
        assertTrue(MathUtility.equal(1.0, 1.0 + 1e-11));

        // Halving 5 and -5: RoundUp goes towards positive infinity (3 and -2), RoundDown towards
        // negative infinity (2 and -3).
        assertEquals(3, MathUtility.divideBy2AndRoundUp(5));
        assertEquals(-2, MathUtility.divideBy2AndRoundUp(-5));
        assertEquals(2, MathUtility.divideBy2AndRoundDown(5));
        assertEquals(-3, MathUtility.divideBy2AndRoundDown(-5));
    }

    @Test
    public void refusesWhatItCanNotRound() {
        // Every call must throw IllegalArgumentException: a negative value, a negative digit
        // count, 2e9 at 2 digits, a minimum amount of zero, and NaN with and without a currency.
        List<Runnable> refused = Arrays.asList(
                () -> MathUtility.roundDoubleUp(-1.5, 2),
                () -> MathUtility.roundDoubleDown(1.5, -1),
                () -> MathUtility.roundDoubleUp(2e9, 2),
                () -> MathUtility.roundAmount(10, 0),
                () -> MathUtility.toLegacyBigDecimal(Double.NaN),
                () -> MathUtility.toLegacyBigDecimal(Double.NaN, "USD"));
        for (Runnable call : refused) {
            try {
                call.run();
                // A call that returns normally reaches fail, whose AssertionError is no
                // IllegalArgumentException and so is not caught.
                fail("accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void nullsCompareAsTheDefault() {
        // A null compares as the default 5. It therefore sorts between 3 and 5 and equals both 5
        // and another null. Collections.sort is stable, so null keeps its place before the 5.
        NullsAreDefaultComparator<Integer> comparator = new NullsAreDefaultComparator<>(5, Integer::compare);
        List<Integer> values = Arrays.asList(7, null, 3, 5);
        Collections.sort(values, comparator);
        assertEquals(Arrays.asList(3, null, 5, 7), values);
        assertEquals(0, comparator.compare(null, null));
        assertEquals(0, comparator.compare(5, null));
    }

    @Test
    public void timeMeterMeasuresSinceTheLastDelta() {
        // The meter starts a second in the past, so the first delta is at least 1000 ms. The
        // second delta counts from the first call and is below that.
        TimeMeter meter = new TimeMeter(System.currentTimeMillis() - 1000);
        assertTrue(meter.computeDelta() >= 1000);
        assertTrue(meter.computeDelta() < 1000);
        assertTrue(meter.compulteLifeTime() >= 0);
    }
}
