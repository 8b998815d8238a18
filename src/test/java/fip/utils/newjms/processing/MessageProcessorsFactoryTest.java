/*
 * Tests that MessageProcessorsFactory, used as a topic subscriber, routes each received IMessage
 * to the processor registered under its message name, and that SuspendableProcessor buffers or
 * discards messages while suspended. The first test publishes through an embedded broker a text
 * message, an object message whose body is not an IMessage, one with an unregistered name, then a
 * trade and a quote, and expects only the last two to arrive. The second test calls the processor
 * directly, without a broker.
 */
package fip.utils.newjms.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import fip.utils.newjms.EmbeddedBroker;
import fip.utils.newjms.IMessageProducer;
import fip.utils.newjms.impl.factory.LocalTransmissionFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.ObjectMessage;

import org.junit.Test;

public class MessageProcessorsFactoryTest {

    private static final String TOPIC = "fip.test.DispatchTopic";

    @Test
    public void handsEachMessageToTheProcessorOfItsName() throws Exception {
        BlockingQueue<IMessage> quotes = new LinkedBlockingQueue<>();
        BlockingQueue<IMessage> trades = new LinkedBlockingQueue<>();
        MessageProcessorsFactory dispatcher = new MessageProcessorsFactory();
        dispatcher.addMessageProcessor("quote", (message, jmsTimestamp) -> quotes.add(message));
        dispatcher.addMessageProcessor("trade", (message, jmsTimestamp) -> trades.add(message));

        try (EmbeddedBroker broker = new EmbeddedBroker("dispatch")) {
            LocalTransmissionFactory factory = broker.startLocalFactory("1", TOPIC);
            try {
                // The subscriber is created before anything is published, since a non-durable
                // topic subscriber receives only messages sent after it subscribes.
                factory.getTopicSubscriber(TOPIC, dispatcher, null);
                IMessageProducer publisher = factory.getTopicPublisher(TOPIC);
                publisher.produce(publisher.createTextMessage());
                publisher.produce(object(publisher, "not an IMessage"));
                publisher.produce(object(publisher, new Named("unknown")));
                publisher.produce(object(publisher, new Named("trade")));
                publisher.produce(object(publisher, new Named("quote")));

                // Delivery is asynchronous, so poll waits up to ten seconds; a null result on
                // timeout fails the test through getMessageName.
                assertEquals("quote", quotes.poll(10, TimeUnit.SECONDS).getMessageName());
                assertEquals("trade", trades.poll(10, TimeUnit.SECONDS).getMessageName());
                // A short wait shows the quote queue received nothing beyond the one quote.
                assertNull(quotes.poll(100, TimeUnit.MILLISECONDS));
            } finally {
                // Stopping the factory inside the broker's try block shuts it down before the
                // broker closes.
                factory.stop();
            }
        }
    }

    @Test
    public void suspendedProcessorKeepsOrDropsMessages() {
        List<String> processed = new ArrayList<>();
        // Each call records the name joined to the timestamp, so Named "a" at 1 becomes "a1".
        SuspendableProcessor processor = new SuspendableProcessor((message, jmsTimestamp) -> processed.add(message.getMessageName() + jmsTimestamp));

        // With true, messages held while suspended are replayed in order by resume.
        processor.suspend(true);
        processor.process(new Named("a"), 1);
        processor.process(new Named("b"), 2);
        assertEquals(new ArrayList<String>(), processed);
        processor.resume();
        assertEquals(Arrays.asList("a1", "b2"), processed);

        // With false they are dropped: "c" never appears, while "d" after resume is processed at
        // once.
        processor.suspend(false);
        processor.process(new Named("c"), 3);
        processor.resume();
        processor.process(new Named("d"), 4);
        assertEquals(Arrays.asList("a1", "b2", "d4"), processed);
    }

    private static ObjectMessage object(IMessageProducer producer, java.io.Serializable body) throws Exception {
        ObjectMessage message = producer.createObjectMessage();
        message.setObject(body);
        return message;
    }

    /**
     * It is passed to setObject, so IMessage must be Serializable.
     */
    private static final class Named implements IMessage {
        private static final long serialVersionUID = 1L;
        private final String name;

        private Named(String name) {
            this.name = name;
        }

        @Override
        public String getMessageName() {
            return name;
        }
    }
}
