/*
 * Builds SampleProcessors that write a sample's formattedString to an SLF4J logger at one fixed
 * level, with one method per level. The Class overloads use the class's canonical name as the
 * logger name and delegate to the String overloads. Each processor looks the logger up by name for
 * every sample. It builds the message text before calling the logger, even if that level is
 * disabled.
 */
package com.calravik.stat.counters;

import com.calravik.stat.SampleFactory;

import org.slf4j.LoggerFactory;

public class LogSupplier {

    public SampleFactory.SampleProcessor<Void> debug(Class<?> loggerClass) {
        // getCanonicalName returns null for anonymous and local classes, so such a class passes
        // null as the logger name.
        return debug(loggerClass.getCanonicalName());
    }

    public SampleFactory.SampleProcessor<Void> info(Class<?> loggerClass) {
        return info(loggerClass.getCanonicalName());
    }

    public SampleFactory.SampleProcessor<Void> warn(Class<?> loggerClass) {
        return warn(loggerClass.getCanonicalName());
    }

    public SampleFactory.SampleProcessor<Void> error(Class<?> loggerClass) {
        return error(loggerClass.getCanonicalName());
    }

    public SampleFactory.SampleProcessor<Void> debug(final String loggerName) {

        return new SampleFactory.SampleProcessor<Void>() {
            @Override
            public Void process(SampleFactory.Sample input) {
                // formattedString is passed as the SLF4J message pattern with no arguments.
                LoggerFactory.getLogger(loggerName).debug(input.formattedString());
                // Returns null because Void has no instance. SampleFactory discards the value
                // anyway.
                return null;
            }
        };
    }

    public SampleFactory.SampleProcessor<Void> info(final String loggerName) {

        return new SampleFactory.SampleProcessor<Void>() {
            @Override
            public Void process(SampleFactory.Sample input) {
                LoggerFactory.getLogger(loggerName).info(input.formattedString());
                return null;
            }
        };
    }

    public SampleFactory.SampleProcessor<Void> warn(final String loggerName) {
        return new SampleFactory.SampleProcessor<Void>() {
            @Override
            public Void process(SampleFactory.Sample input) {
                LoggerFactory.getLogger(loggerName).warn(input.formattedString());
                return null;
            }
        };
    }

    public SampleFactory.SampleProcessor<Void> error(final String loggerName) {
        return new SampleFactory.SampleProcessor<Void>() {
            @Override
            public Void process(SampleFactory.Sample input) {
                LoggerFactory.getLogger(loggerName).error(input.formattedString());
                return null;
            }
        };
    }
}
