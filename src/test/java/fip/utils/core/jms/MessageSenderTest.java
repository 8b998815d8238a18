/*
 * Checks that MessageSender puts an object and every typed property on an ObjectMessage. It
 * publishes through an embedded broker's local factory, takes the message from a subscriber's
 * queue, and reads each value back with the Properties helpers. The subscriber is registered
 * before the send so it is listening when the message is published. The factory is stopped in the
 * finally block, before the broker itself closes.
 */
package fip.utils.core.jms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fip.utils.newjms.EmbeddedBroker;
import fip.utils.newjms.impl.factory.LocalTransmissionFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.Message;
import javax.jms.ObjectMessage;

import org.junit.Test;

public class MessageSenderTest {

    private static final String TOPIC = "fip.test.SenderTopic";

    @Test
    public void sendsTheObjectWithEveryProperty() throws Exception {
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        try (EmbeddedBroker broker = new EmbeddedBroker("sender")) {
            LocalTransmissionFactory factory = broker.startLocalFactory("1", TOPIC);
            try {
                // The third argument is the message selector, as in SelectorsTest; none is given,
                // so nothing filters the message out.
                factory.getTopicSubscriber(TOPIC, received::add, null);
                MessageSender.onObjectMessage("payload").ddid(7).accountId(8).application("backend")
                        .stringProperty("desk", "fx").longProperty("limit", 9L).booleanProperty("urgent", true)
                        .send(factory.getTopicPublisher(TOPIC));

                // This waits up to 10 seconds. If nothing arrives, message is null and getObject
                // throws a NullPointerException rather than failing an assertion.
                ObjectMessage message = (ObjectMessage) received.poll(10, TimeUnit.SECONDS);
                assertEquals("payload", message.getObject());
                assertEquals(Long.valueOf(7), Properties.ddid(message));
                assertEquals(Long.valueOf(8), Properties.accountId(message));
                assertEquals("backend", Properties.application(message));
                assertEquals("fx", Properties.getString("desk", message));
                assertEquals(9L, Properties.getLong("limit", message));
                assertTrue(Properties.getBoolean("urgent", message));
            } finally {
                factory.stop();
            }
        }
        // The null check fires when the builder is created, before any send, so this part needs no
        // broker.
        try {
            MessageSender.onObjectMessage(null);
            fail("a message without object");
        } catch (NullPointerException expected) {
        }
    }
}
