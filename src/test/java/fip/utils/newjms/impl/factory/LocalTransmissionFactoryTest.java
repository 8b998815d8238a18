/*
 * Runs LocalTransmissionFactory against an embedded broker named local, with server id 1 bound in
 * JNDI before each test. Each test's factory and broker are stopped after it. The tests cover
 * topic and queue traffic, refusal after stop, the end of the service thread, and reconnection
 * after the broker restarts. They also cover two restart cases in which the connection factory
 * bound in JNDI is replaced by one that blocks or fails. Subscribers pass what they consume to the
 * received queue, which the test polls with timeouts.
 */
package fip.utils.newjms.impl.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fip.utils.core.jndi.InMemoryJndi;
import fip.utils.newjms.EmbeddedBroker;
import fip.utils.newjms.IMessageConsumer;
import fip.utils.newjms.IMessageProducer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.QueueConnection;
import javax.jms.TextMessage;
import javax.jms.TopicConnection;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class LocalTransmissionFactoryTest {

    private static final String TOPIC = "fip.test.LocalTopic";
    private static final String QUEUE = "fip.test.LocalQueue";

    private EmbeddedBroker broker;
    private LocalTransmissionFactory factory;
    /**
     * Filled from consumer delivery threads and polled by the test thread, so it must be a
     * thread-safe blocking queue.
     */
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();

    @Before
    public void startFactory() throws Exception {
        broker = new EmbeddedBroker("local");
        factory = broker.startLocalFactory("1", TOPIC, QUEUE);
    }

    @After
    public void stopFactory() throws Exception {
        // Several tests stop the factory themselves, so a second stop here must be harmless.
        factory.stop();
        broker.close();
    }

    @Test
    public void carriesTopicAndQueueMessagesUntilStopped() throws Exception {
        factory.getTopicSubscriber(TOPIC, received::add, null);
        IMessageProducer publisher = factory.getTopicPublisher(TOPIC);
        // Topic delivery is asynchronous, so the message is polled with a 10 s timeout.
        publisher.produce(text(publisher, "to the topic"));
        assertEquals("to the topic", ((TextMessage) received.poll(10, TimeUnit.SECONDS)).getText());

        // This receiver has no listener, so the test pulls the message with a 10 s receive.
        IMessageConsumer receiver = factory.getQueueReceiver(QUEUE, null, null);
        IMessageProducer sender = factory.getQueueSender(QUEUE);
        sender.produce(text(sender, "to the queue"));
        assertEquals("to the queue", ((TextMessage) receiver.receive(10000)).getText());

        // After stop, asking for a subscriber must fail with JMSException.
        factory.stop();
        try {
            factory.getTopicSubscriber(TOPIC, received::add, null);
            fail("subscribed on a stopped factory");
        } catch (JMSException expected) {
        }
    }

    @Test
    public void stopEndsTheServiceThreadOfAFactoryWithoutClients() throws Exception {
        factory.stop();
        long deadline = System.currentTimeMillis() + 10000;
        // The service thread is found by its class name among live threads; the loop ends once
        // none is left and fails after 10 s.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getClass().getName().endsWith("LocalTransmissionFactory$ServiceThread"))) {
            assertTrue("the service thread ends within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void reconnectsItsClientsWhenTheConnectionDrops() throws Exception {
        factory.getTopicSubscriber(TOPIC, received::add, null);
        IMessageProducer publisher = factory.getTopicPublisher(TOPIC);

        broker.close();
        broker.start();

        long deadline = System.currentTimeMillis() + 10000;
        Message message = null;
        // Publishing is retried every 100 ms, since a send may fail or go unheard until both
        // publisher and subscriber have reconnected.
        while (message == null && System.currentTimeMillis() < deadline) {
            try {
                publisher.produce(text(publisher, "after reconnect"));
            } catch (JMSException reconnecting) {
                // the client is not reconnected yet
            }
            message = received.poll(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("a message after the reconnect", message != null);
        assertEquals("after reconnect", ((TextMessage) message).getText());
    }

    @Test
    public void aFactoryStoppedWhileItRestartsLeavesNoConnectionOpenWhenTheServerIsBack() throws Exception {
        factory.getTopicSubscriber(TOPIC, received::add, null);
        CountDownLatch restartTried = new CountDownLatch(1);
        CountDownLatch stopped = new CountDownLatch(1);
        CountDownLatch restarted = new CountDownLatch(1);
        // Replaces the connection factory the restart looks up. The topic connection blocks until
        // the test has stopped the factory and restarted the broker. The queue connection signals
        // that the restart got past that point.
        InMemoryJndi.bind("weblogic.fip.jms.ServerConnectionFactory1", new ActiveMQConnectionFactory("vm://local?create=false") {
            @Override
            public TopicConnection createTopicConnection() throws JMSException {
                restartTried.countDown();
                try {
                    // stopped is counted down only after stop and the broker restart, so this
                    // connection opens for a factory that is already stopped.
                    stopped.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return super.createTopicConnection();
            }

            @Override
            public QueueConnection createQueueConnection() throws JMSException {
                QueueConnection connection = super.createQueueConnection();
                restarted.countDown();
                return connection;
            }
        });

        // Closing the broker makes the factory restart, which blocks inside createTopicConnection
        // until stopped is counted down.
        broker.close();
        assertTrue("the factory tries to restart", restartTried.await(10, TimeUnit.SECONDS));
        factory.stop();
        broker.start();
        stopped.countDown();

        assertTrue("the restart under way goes on", restarted.await(10, TimeUnit.SECONDS));
        long deadline = System.currentTimeMillis() + 10000;
        // Every connection that restart opened must be closed by the factory itself, so the
        // broker's client count reaches zero.
        while (broker.connectionCount() > 0) {
            assertTrue("the connections of the stopped factory close within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    @Test
    public void aRestartThatCanNotReachTheQueuesClosesItsTopicConnection() throws Exception {
        // Counted first so the check ignores connections the fixture's factory already holds.
        int open = broker.connectionCount();
        // Server 2's queue connections always fail, so start must fail after opening its topic
        // connection.
        InMemoryJndi.bind("weblogic.fip.jms.ServerConnectionFactory2", new ActiveMQConnectionFactory("vm://local?create=false") {
            @Override
            public QueueConnection createQueueConnection() throws JMSException {
                throw new JMSException("no queues");
            }
        });
        LocalTransmissionFactory unreachable = new LocalTransmissionFactory(InMemoryJndi.ENVIRONMENT, "2");
        try {
            unreachable.start();
            fail("started without queues");
        } catch (JMSException expected) {
            // The topic connection opened before the failure must be closed, leaving the broker's
            // count as it was.
            assertEquals("connections after a failed start", open, broker.connectionCount());
        } finally {
            // In finally so a factory that did start is not left running.
            unreachable.stop();
        }
    }

    /**
     * The producer creates the message, so the test needs no session of its own.
     */
    private static TextMessage text(IMessageProducer producer, String text) throws JMSException {
        TextMessage message = producer.createTextMessage();
        message.setText(text);
        return message;
    }
}
