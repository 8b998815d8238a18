/*
 * Starts a LocalTransmissionFactory for one topic on an embedded broker and subscribes to it with
 * a selector on the application property. It then publishes two Price messages, of which only the
 * fx one reaches the processor. The processor is added under the same string that
 * Price.getMessageName returns, which links the message to it. main waits up to 10 s for that one
 * processing and stops the factory before try-with-resources closes the broker.
 */
package fip.utils.newjms;

import fip.utils.core.jms.MessageSender;
import fip.utils.core.jms.property.selector.Selectors;
import fip.utils.newjms.impl.factory.LocalTransmissionFactory;
import fip.utils.newjms.processing.IMessage;
import fip.utils.newjms.processing.MessageProcessorsFactory;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The library's example: a local transmission factory on an embedded broker, a subscriber dispatching to message
 * processors with a selector, and two messages of which one matches. Run with {@code mvn -B -q test-compile exec:java}.
 */
public final class JmsExample {

    private static final String TOPIC = "fip.example.Prices";

    public static void main(String[] args) throws Exception {
        try (EmbeddedBroker broker = new EmbeddedBroker("example")) {
            // startLocalFactory binds the connection factory and the topic under their names
            // followed by server id 1, which is what the factory then looks up.
            LocalTransmissionFactory factory = broker.startLocalFactory("1", TOPIC);
            CountDownLatch processed = new CountDownLatch(1);
            MessageProcessorsFactory processors = new MessageProcessorsFactory();
            processors.addMessageProcessor("price", (message, jmsTimestamp) -> {
                System.out.println("processed: " + message);
                processed.countDown();
            });
            // Only messages whose application property is fx match this selector, so the metals
            // price sent first is not processed.
            factory.getTopicSubscriber(TOPIC, processors, Selectors.builder().application("fx").build());

            IMessageProducer publisher = factory.getTopicPublisher(TOPIC);
            MessageSender.onObjectMessage(new Price("XAU/USD", 2650.5)).application("metals").send(publisher);
            MessageSender.onObjectMessage(new Price("EUR/USD", 1.0842)).application("fx").send(publisher);
            // The await result is not checked, so the example ends after at most 10 s whether or
            // not the message arrived.
            processed.await(10, TimeUnit.SECONDS);
            factory.stop();
        }
    }

    /**
     * Sent through onObjectMessage, so it is serialised. getMessageName returns the key the
     * processor was added under.
     */
    private static final class Price implements IMessage {
        private static final long serialVersionUID = 1L;
        private final String instrument;
        private final double value;

        private Price(String instrument, double value) {
            this.instrument = instrument;
            this.value = value;
        }

        @Override
        public String getMessageName() {
            return "price";
        }

        @Override
        public String toString() {
            return instrument + " " + value;
        }
    }
}
