/*
 * Checks that a SampleFactory hands each closed sample to every processor whose condition holds.
 * It has three processors: a warn-level log, an unconditional collector, and a collector gated by
 * delta >= 50. System.err is redirected so the logger's output can be inspected and then restored.
 */
package com.calravik.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class SampleFactoryTest {

    @Test
    public void closedSampleReachesEveryProcessorThatItsConditionLets() throws Exception {
        List<String> all = new ArrayList<>();
        List<String> slow = new ArrayList<>();
        SampleFactory factory = SampleFactoryBuilder.newBuilder()
                .add(SampleFactoryBuilder.LOG.warn(SampleFactoryTest.class))
                .add(sample -> all.add(sample.getDelta() + "|" + sample.formattedString()))
                .addWithCondition(sample -> slow.add(sample.formattedString()), sample -> sample.getDelta() >= 50)
                .build("test");

        PrintStream stderr = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            // try-with-resources closes the sample, and closing is when the sample reaches the
            // processors; add attaches a formatted note to it.
            try (SampleFactory.Sample fast = factory.start("fast %s", 1)) {
                fast.add("note %s", "one");
            }
            // The loop waits until at least 60 ms have passed since the sample's own start time,
            // so its delta clears the 50 ms condition.
            SampleFactory.Sample slowSample = factory.start("slow");
            long start = slowSample.getStartTime();
            while (System.currentTimeMillis() - start < 60) {
                Thread.sleep(10);
            }
            slowSample.close();
        } finally {
            System.setErr(stderr);
        }

        assertEquals(2, all.size());
        assertTrue(all.get(0), all.get(0).matches("\\d+\\|startTime=.* delta = \\d+ startTime=.* delta = \\d+ note one"));
        // The text before the separator is the delta, which must be at least 60 for the slow
        // sample.
        assertTrue(all.get(1), Long.parseLong(all.get(1).split("\\|")[0]) >= 60);
        assertEquals("only the slow sample passes the condition", 1, slow.size());
        assertTrue(log.toString(), log.toString().contains("WARN com.calravik.stat.SampleFactoryTest - startTime="));
        assertTrue(log.toString(), log.toString().contains("note one"));
    }
}
