package fip.utils.core.util;

import com.calravik.common.concurrent.DaemonThreadFactory;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;

import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The common providers data supplier, intended to compare the results of a main and a tested implementation.
 *
 * @param <E> Type of return data.
 * @param <C> Type of context data.
 */
public class NewImplementationSupplier<E, C> {
	/**
	 * Logger.
	 */
	private static final Logger logger = LoggerFactory.getLogger(NewImplementationSupplier.class);
	private final AtomicInteger differencesCount = new AtomicInteger(0);
	private final int maxDifferencesToTest;
	/**
	 * A single daemon thread runs tested calls one at a time in submission order, and it does not
	 * keep the JVM alive.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(
			new DaemonThreadFactory("NewImplementationSupplierFactory")
	);

	/**
	 * Creates a new instance.
	 *
	 * @param maxDifferencesToTest How many different values to test, non-negative.
	 *                             If let say 5 is specified data supplier will be stopped after 5
	 *                             different values were found
	 */
	public NewImplementationSupplier(int maxDifferencesToTest) {
		Preconditions.checkArgument(maxDifferencesToTest >= 0, "maxDifferencesToTest = " + maxDifferencesToTest);
		this.maxDifferencesToTest = maxDifferencesToTest;

		// With 0 the check in getData never passes, so nothing is ever submitted.
		if (maxDifferencesToTest == 0) {
			logger.warn("maxDifferencesToTest == 0, shutdown executor");
			executor.shutdown();
		}
	}

	/**
	 * Get data from first provider and schedule compare with data from second provider
	 *
	 * @param mainDataProvider   Main data supplier
	 * @param testedDataProvider Tested data supplier
	 * @param context            The context data.
	 * @return The data from first provider
	 */
	public E getData(final Supplier<E> mainDataProvider, final Supplier<E> testedDataProvider, final C context) {
		// The main result is computed on the caller's thread and always returned, whatever the
		// tested side does.
		final E dataFromMainProvider = mainDataProvider.get();

		if (differencesCount.get() < maxDifferencesToTest) {
			try {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							// shutdownNow interrupts the worker, so these checks drop queued and
							// in-flight comparisons once the limit is hit.
							if (Thread.currentThread().isInterrupted()) {
								return;
							}

							final E dataFromTestedProvider = testedDataProvider.get();

							if (!Thread.currentThread().isInterrupted()) {
								if (!isSimilar(dataFromMainProvider, dataFromTestedProvider, context)) {
									processDifferentData(dataFromMainProvider, dataFromTestedProvider, context);
								}
							}
						} catch (Exception e) {
							// Failures of the tested provider are only logged and never reach the
							// caller.
							logger.error("Error getting data from second provider", e);
						}
					}
				});
			} catch (Exception e) {
				// A task submitted after shutdown is rejected and logged here, which can happen
				// when the count check races with the limit.
				logger.error(e.getLocalizedMessage(), e);
			}
		}

		return dataFromMainProvider;
	}

	protected int getDifferencesCount() {
		return differencesCount.get();
	}

	protected void processDifferentData(final E trueData, final E differentData, final C context) {
		// The == check fires only on the exact crossing, so maxDifferencesReached runs once. An
		// override that skips super stops the counting.
		if (differencesCount.incrementAndGet() == maxDifferencesToTest) {
			maxDifferencesReached();
		}
	}

	protected void maxDifferencesReached() {
		executor.shutdownNow();
	}

	/**
	 * Null-safe: two nulls count as similar.
	 */
	protected boolean isSimilar(E mainData, E testData, C context) {
		return Objects.equals(mainData, testData);
	}

}
