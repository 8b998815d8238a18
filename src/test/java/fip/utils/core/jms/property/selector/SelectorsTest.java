/*
 * Checks the selector text built by Selectors and SelectorBuilder, and that an embedded broker
 * filters messages with it. The expected strings show the rules. Lowercase and()/or() join terms
 * without brackets, while uppercase AND()/OR() put each side in parentheses. Quotes inside string
 * values are doubled, and an empty group such as mmids() with no ids drops out of the result. The
 * second test checks that a builder left waiting for a term refuses to build or combine.
 */
package fip.utils.core.jms.property.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import fip.utils.core.jms.MessageSender;
import fip.utils.core.jms.Properties;
import fip.utils.newjms.EmbeddedBroker;
import fip.utils.newjms.IMessageProducer;
import fip.utils.newjms.impl.factory.LocalTransmissionFactory;

import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;

import org.junit.Test;

public class SelectorsTest {

    private static final String TOPIC = "fip.test.SelectorTopic";

    @Test
    public void buildsSelectorsThatTheBrokerAppliesToMessages() throws Exception {
        String byDdidAndApplication = Selectors.ddids(1, 2)
                .AND(Selectors.builder().application().in("it's", "fx")).build();
        assertEquals("(DDID=1 OR DDID=2) AND (APP_NAME IN ('it''s','fx'))", byDdidAndApplication);
        String byRange = Selectors.accountId().more(5L).and().accountId().less(10L)
                .OR(Selectors.builder().mtid().isNull()).build();
        assertEquals("(accountID>5 AND accountID<10) OR (MTID IS NULL)", byRange);
        assertEquals("brokerID<>3 OR USERID=4", Selectors.brokerId().isNot(3L).or().userId(4).build());
        assertEquals("(MMID=1 OR MMID=2)", Selectors.mmids().AND(Selectors.mmids(1, 2)).build());

        BlockingQueue<Message> byDdid = new LinkedBlockingQueue<>();
        BlockingQueue<Message> inRange = new LinkedBlockingQueue<>();
        try (EmbeddedBroker broker = new EmbeddedBroker("selectors")) {
            LocalTransmissionFactory factory = broker.startLocalFactory("1", TOPIC);
            try {
                // Each subscriber gets its own queue and selector, so the two filters can be
                // checked separately on the same three messages.
                factory.getTopicSubscriber(TOPIC, byDdid::add, byDdidAndApplication);
                factory.getTopicSubscriber(TOPIC, inRange::add, byRange);
                IMessageProducer publisher = factory.getTopicPublisher(TOPIC);
                // This message has DDID 1 but application "eq", so the first filter drops it. It
                // has no accountID and its MTID is not null, so the second drops it too.
                MessageSender.onObjectMessage("other application").ddid(1).application("eq").mtid(1).send(publisher);
                // Here DDID 3 fails the first filter. The second fails because accountID 11 is not
                // below 10 and MTID is set.
                MessageSender.onObjectMessage("other ddid").ddid(3).application("fx").accountId(11).mtid(1).send(publisher);
                // Only this message passes both filters: DDID 2 with application "it's" (the
                // doubled quote in the selector matches one quote), and accountID 6, which lies
                // between 5 and 10.
                MessageSender.onObjectMessage("match").ddid(2).application("it's").accountId(6).send(publisher);

                assertEquals(Long.valueOf(2), Properties.ddid(byDdid.poll(10, TimeUnit.SECONDS)));
                assertEquals(Long.valueOf(2), Properties.ddid(inRange.poll(10, TimeUnit.SECONDS)));
                // A further 100 ms wait finds nothing, which shows that the two non-matching
                // messages were filtered out and not merely delayed.
                assertNull(byDdid.poll(100, TimeUnit.MILLISECONDS));
                assertNull(inRange.poll(100, TimeUnit.MILLISECONDS));
            } finally {
                factory.stop();
            }
        }
    }

    @Test
    public void refusesToBuildInAWrongState() {
        // After or(), the builder is waiting for a second term. Building it, combining it with
        // AND/OR on either side, or adding another connective must each throw
        // IllegalStateException.
        SelectorBuilder pending = Selectors.ddid(1);
        pending.or();
        for (Runnable wrong : Arrays.<Runnable>asList(pending::build, () -> pending.AND(Selectors.ddid(2)),
                () -> Selectors.ddid(2).OR(pending), () -> pending.and())) {
            try {
                wrong.run();
                fail("built in a wrong state");
            } catch (IllegalStateException expected) {
            }
        }
        try {
            // An IN with no values is refused with IllegalArgumentException instead of producing a
            // selector.
            Selectors.builder().application().in();
            fail("an empty IN");
        } catch (IllegalArgumentException expected) {
        }
    }
}
