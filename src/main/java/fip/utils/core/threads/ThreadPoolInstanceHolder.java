package fip.utils.core.threads;

/**
 * Implements initialization-on-demand holder idiom.
 *
 * Holds two thread pools that can be used for different anticipated load - for inbound requests and outbound responses.
 */
@Deprecated
public final class ThreadPoolInstanceHolder {

    public static final long DEFAULT_SHRINK_TIMEOUT = 60 * 1000L;

    /**
     * Requested inbound settings. They stay zero until init runs and are read only once, when the
     * Inbound holder initializes.
     */
    private static int in_requestedMinimumThreadNumber;
    private static int in_requestedMaximumThreadNumber;
    private static int in_requestedIncrementNumber;
    private static long in_requestedShrinkTimeout;
    private static float in_requestedShrinkFactor;

    private static int out_requestedMinimumThreadNumber;
    private static int out_requestedMaximumThreadNumber;
    private static int out_requestedIncrementNumber;
    private static long out_requestedShrinkTimeout;
    private static float out_requestedShrinkFactor;

    private ThreadPoolInstanceHolder() {
    }

    /**
     * Writes both configurations under the same class lock the holder initializers take, so a pool
     * built afterwards sees them. Calling this after a pool exists changes nothing for that pool.
     */
    public static void init(Config cfg) {
        synchronized (ThreadPoolInstanceHolder.class) {
            Config.ThreadPoolConfig c = cfg.getInboundThreadPoolConfig();
            in_requestedMinimumThreadNumber = c.getMinimumThreadNumber();
            in_requestedMaximumThreadNumber = c.getMaximumThreadNumber();
            in_requestedIncrementNumber = c.getIncrementNumber();
            in_requestedShrinkTimeout = c.getShrinkTimeout();
            in_requestedShrinkFactor = c.getShrinkFactor();
            c = cfg.getOutboundThreadPoolConfig();
            out_requestedMinimumThreadNumber = c.getMinimumThreadNumber();
            out_requestedMaximumThreadNumber = c.getMaximumThreadNumber();
            out_requestedIncrementNumber = c.getIncrementNumber();
            out_requestedShrinkTimeout = c.getShrinkTimeout();
            out_requestedShrinkFactor = c.getShrinkFactor();
        }
    }

    /**
     * Returns the same instance on every call. The caller still has to call start on it before its
     * commands run.
     */
    public static ThreadPool getInbound() {
        return Inbound.INSTANCE;
    }

    public static ThreadPool getOutbound() {
        return Outbound.INSTANCE;
    }

    // ---- static holders ----
    private static final class Inbound {

        static final ThreadPool INSTANCE;

        static {
            // Runs once, on the first getInbound call, and each value falls back on its own.
            // Without init, min 0 becomes 10, then max 0 is below 10 and becomes 50, the increment
            // becomes 10, the timeout 60000 ms, and the factor 0.8.
            synchronized (ThreadPoolInstanceHolder.class) {
                if (in_requestedMinimumThreadNumber < 1) {
                    in_requestedMinimumThreadNumber = ThreadPool.DEFAULT_MINIMUM_THREAD_NUMBER;
                }
                if (in_requestedMaximumThreadNumber < in_requestedMinimumThreadNumber) {
                    in_requestedMaximumThreadNumber = ThreadPool.DEFAULT_MAXIMUM_THREAD_NUMBER;
                }
                if (in_requestedIncrementNumber < 1) {
                    in_requestedIncrementNumber = ThreadPool.DEFAULT_INCREMENT_NUMBER;
                }
                if (in_requestedShrinkTimeout < ThreadPool.MINIMUM_SHRINK_TIMEOUT) {
                    in_requestedShrinkTimeout = ThreadPool.MINIMUM_SHRINK_TIMEOUT;
                }
                // The range test is negated so that NaN, which fails every comparison, also falls
                // back to 0.8.
                if (!(in_requestedShrinkFactor > 0.0f && in_requestedShrinkFactor <= 1.0f)) {
                    in_requestedShrinkFactor = ThreadPool.DEFAULT_SHRINK_FACTOR;
                }
                INSTANCE = new ThreadPool(in_requestedMinimumThreadNumber, in_requestedMaximumThreadNumber, in_requestedIncrementNumber,
                        in_requestedShrinkTimeout, in_requestedShrinkFactor, "I");
            }
        }
    }

    /**
     * Applies the same fallbacks and one-time construction as Inbound to the out_ settings, naming
     * its threads with O.
     */
    private static final class Outbound {

        static final ThreadPool INSTANCE;

        static {
            synchronized (ThreadPoolInstanceHolder.class) {
                if (out_requestedMinimumThreadNumber < 1) {
                    out_requestedMinimumThreadNumber = ThreadPool.DEFAULT_MINIMUM_THREAD_NUMBER;
                }
                if (out_requestedMaximumThreadNumber < out_requestedMinimumThreadNumber) {
                    out_requestedMaximumThreadNumber = ThreadPool.DEFAULT_MAXIMUM_THREAD_NUMBER;
                }
                if (out_requestedIncrementNumber < 1) {
                    out_requestedIncrementNumber = ThreadPool.DEFAULT_INCREMENT_NUMBER;
                }
                if (out_requestedShrinkTimeout < ThreadPool.MINIMUM_SHRINK_TIMEOUT) {
                    out_requestedShrinkTimeout = ThreadPool.MINIMUM_SHRINK_TIMEOUT;
                }
                if (!(out_requestedShrinkFactor > 0.0f && out_requestedShrinkFactor <= 1.0f)) {
                    out_requestedShrinkFactor = ThreadPool.DEFAULT_SHRINK_FACTOR;
                }
                INSTANCE = new ThreadPool(out_requestedMinimumThreadNumber, out_requestedMaximumThreadNumber,
                        out_requestedIncrementNumber, out_requestedShrinkTimeout, out_requestedShrinkFactor, "O");
            }
        }
    }
}
