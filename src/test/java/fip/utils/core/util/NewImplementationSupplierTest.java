/*
 * Checks NewImplementationSupplier, which calls a main and a tested supplier, returns the main
 * result and counts the calls where the two results differ. Once the count reaches the limit given
 * to the constructor, the tested supplier is no longer called. The count may change after getData
 * returns, so the tests poll it through awaitDifferences.
 */
package fip.utils.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class NewImplementationSupplierTest {

    @Test
    public void returnsTheMainResultAndStopsTestingAfterTheMaximumOfDifferences() throws Exception {
        NewImplementationSupplier<String, Void> supplier = new NewImplementationSupplier<>(2);
        AtomicInteger testedCalls = new AtomicInteger();

        // Equal results add no difference, so the count stays 0 although the tested supplier ran.
        assertEquals("same", supplier.getData(() -> "same", () -> { testedCalls.incrementAndGet(); return "same"; }, null));
        assertEquals("main", supplier.getData(() -> "main", () -> { testedCalls.incrementAndGet(); return "new"; }, null));
        awaitDifferences(supplier, 1);
        assertEquals("main", supplier.getData(() -> "main", () -> { testedCalls.incrementAndGet(); return "new"; }, null));
        awaitDifferences(supplier, 2);
        // The tested supplier ran three times: once with an equal result and twice with a
        // different one, which reached the limit of 2.
        assertEquals(3, testedCalls.get());

        // With the limit reached, the main result still comes back but the tested supplier is
        // skipped.
        assertEquals("main", supplier.getData(() -> "main", () -> { testedCalls.incrementAndGet(); return "new"; }, null));
        assertEquals("no testing after the maximum", 3, testedCalls.get());
    }

    @Test
    public void eachSupplierCountsItsOwnDifferences() throws Exception {
        // If the two suppliers shared one count, the first await on supplier would already see 2
        // and fail its equality check.
        NewImplementationSupplier<String, Void> other = new NewImplementationSupplier<>(1);
        other.getData(() -> "main", () -> "new", null);
        awaitDifferences(other, 1);

        NewImplementationSupplier<String, Void> supplier = new NewImplementationSupplier<>(2);
        supplier.getData(() -> "main", () -> "new", null);
        awaitDifferences(supplier, 1);
        supplier.getData(() -> "main", () -> "newer", null);
        awaitDifferences(supplier, 2);
    }

    private static void awaitDifferences(NewImplementationSupplier<?, ?> supplier, int count) throws InterruptedException {
        // Polls every 10 ms for up to 10 s, then requires the count to equal the target, so extra
        // differences fail too.
        long deadline = System.currentTimeMillis() + 10000;
        while (supplier.getDifferencesCount() < count) {
            assertTrue("differences counted within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        assertEquals(count, supplier.getDifferencesCount());
    }
}
