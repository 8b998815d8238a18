/*
 * Times a piece of work and passes the finished sample to a list of processors. start records the
 * start time and returns a Sample. The caller closes it, which works well with try-with-resources
 * because close declares no checked exception. Closing stores the elapsed milliseconds and submits
 * one task to the executor, and that task runs every processor in list order on the same
 * SampleImpl instance. Processor return values are discarded.
 */
package com.calravik.stat;

import com.google.common.collect.Maps;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class SampleFactory {
    private final String name;
    private final List<SampleProcessor> sampleProcessors;
    private final ExecutorService executorService;

    public  SampleFactory(String name, List<SampleProcessor> sampleProcessors) {
        this.name = name;
        this.sampleProcessors = sampleProcessors;
        // A direct executor runs the processors inside close on the calling thread, so close
        // returns only after all of them have finished.
        this.executorService = MoreExecutors.newDirectExecutorService();
    }

    public  SampleFactory(String name, List<SampleProcessor> sampleProcessors, ExecutorService executorService) {
        this.name = name;
        this.sampleProcessors = sampleProcessors;
        this.executorService = executorService;
    }

    /**
     * Only the start time is taken now. The format and parameters are stored, not formatted.
     */
    public Sample start(String sampleInfoFormat, Object... parameters) {
        return new SampleImpl(sampleInfoFormat, parameters);
    }
    /**
     * The Future returned by submit is not kept. An exception from a processor therefore never
     * reaches close, and it skips the processors after it in that task.
     */
    private void update(SampleImpl curr) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                for (SampleProcessor sampleProcessor : sampleProcessors) {
                    sampleProcessor.process(curr);
                }
            }
        });
    }


    public interface SampleProcessor<T> {
        T process(Sample input);
    }

    public interface Sample extends AutoCloseable {
        long getDelta();
        long getStartTime();
        String formattedString();
        void add(String s, Object...parameters);
        void close();
    }

    public class SampleImpl implements Sample {

        private final long startTime;
        private final String sampleInfoFormat;
        /**
         * Plain ArrayList filled by add. Each entry pairs a format string with its arguments.
         */
        private final List<Map.Entry<String, Object[]>> additional = new ArrayList<>();
        private final Object[] parameters;
        /**
         * Volatile because close may run on one thread while a pooled executor reads delta on
         * another. It stays 0 until close runs.
         */
        private volatile long delta;

        public SampleImpl(String sampleInfoFormat, Object[] parameters) {
            this.sampleInfoFormat = sampleInfoFormat;
            this.parameters = parameters;
            this.startTime = System.currentTimeMillis();
        }

        @Override
        public void close() {
            // Calling close again recomputes delta from the same start time and runs the
            // processors once more.
            delta = System.currentTimeMillis() - startTime;
            SampleFactory.this.update(this);
        }

        @Override
        public long getDelta() {
            return delta;
        }

        @Override
        public long getStartTime() {
            return startTime;
        }

        @Override
        public String toString() {
            return "Counter{" +
                    "startTime=" + startTime +
                    ", delta=" + delta +
                    ", parameters=" + Arrays.toString(parameters) +
                    ", sampleInfoFormat='" + sampleInfoFormat + '\'' +
                    '}';
        }

        @Override
        public String formattedString() {
            // Example: a sample starts at 1000, add is called at 1250 and close at 1500. The
            // output is the time prefix with delta 500, followed by the added entry, which carries
            // its own delta of 250 and then its formatted text.
            if (!additional.isEmpty()) {
                StringBuilder sb = new StringBuilder(timeInfo(startTime, delta));
                for (Map.Entry<String, Object[]> stringEntry : additional) {
                    sb.append(String.format(stringEntry.getKey(), stringEntry.getValue()));
                }
                return sb.toString();
            }
            return timeInfo(startTime, delta);
        }
        private String timeInfo(long startTime, long delta) {
            return String.format("startTime=%s (%s) delta = %s ", new Date(startTime), startTime, delta);
        }

        @Override
        public void add(String s, Object... parameters) {
            // The time prefix is fixed now, but the parameters are applied to s only in
            // formattedString. So s must be a valid format string for them, or formattedString
            // throws.
            additional.add(Maps.immutableEntry(timeInfo(startTime, System.currentTimeMillis() - startTime) + s, parameters));
        }
    }

    public String getName() {
        return name;
    }
}
