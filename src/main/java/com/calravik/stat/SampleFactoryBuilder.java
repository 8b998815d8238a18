/*
 * Collects processors into one list and builds SampleFactory instances that use that list.
 */
package com.calravik.stat;

import com.calravik.stat.counters.LogSupplier;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class SampleFactoryBuilder {
    /**
     * Shared LogSupplier for making logging processors to pass to add.
     */
    public static final LogSupplier LOG = new LogSupplier();
    /**
     * This same list object goes to every factory built, because SampleFactory stores it without
     * copying. A processor added after build also runs for factories already built.
     */
    private List<SampleFactory.SampleProcessor> sampleProcessors = new ArrayList<>();

    private SampleFactoryBuilder() {
    }

    public static SampleFactoryBuilder newBuilder() {
        return new SampleFactoryBuilder();
    }

    public SampleFactoryBuilder add(SampleFactory.SampleProcessor sampleProcessor) {
        sampleProcessors.add(sampleProcessor);
        return this;
    }

    public SampleFactory build(final String name) {
        return new SampleFactory(name, sampleProcessors);
    }

    public SampleFactory build(final String name, ExecutorService executorService) {
        return new SampleFactory(name, sampleProcessors, executorService);
    }

    /**
     * Wraps the processor so it runs only when the predicate accepts the closed sample. Rejected
     * samples return null, which SampleFactory ignores.
     */
    public <T> SampleFactoryBuilder addWithCondition(final SampleFactory.SampleProcessor<T> sampleProcessor, final Predicate<SampleFactory.Sample> predicate) {
        sampleProcessors.add(new SampleFactory.SampleProcessor<T>(){

            @Override
            public T process(SampleFactory.Sample sample) {
                if (predicate.apply(sample)) {
                    return sampleProcessor.process(sample);
                }
                return null;
            }
        });
        return this;
    }
}
