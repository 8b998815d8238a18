/*
 * Supplies separate sizing and shrinking settings for an inbound and an outbound thread pool.
 * ThreadPoolInstanceHolder.init copies each ThreadPoolConfig's values into static fields before
 * either pool is built.
 */
package fip.utils.core.threads;

public interface Config {

    ThreadPoolConfig getInboundThreadPoolConfig();

    ThreadPoolConfig getOutboundThreadPoolConfig();

    /**
     * Contains immutable configuration of one thread pool used within this module
     */
    public final static class ThreadPoolConfig {

        private final int min, max, inc;
        private final long timeout;
        private final float factor;

        /**
         * Package-private and unchecked: values are stored as given, and only
         * ThreadPoolInstanceHolder replaces out-of-range ones, with defaults or limits, when it
         * builds a pool.
         */
        ThreadPoolConfig(int min, int max, int inc, long shrinkTimeout, float shrinkFactor) {
            this.min = min;
            this.max = max;
            this.inc = inc;
            this.timeout = shrinkTimeout;
            this.factor = shrinkFactor;
        }

        public int getMinimumThreadNumber() {
            return min;
        }

        public int getMaximumThreadNumber() {
            return max;
        }

        public int getIncrementNumber() {
            return inc;
        }

        public long getShrinkTimeout() {
            return timeout;
        }

        public float getShrinkFactor() {
            return factor;
        }
    }
}
