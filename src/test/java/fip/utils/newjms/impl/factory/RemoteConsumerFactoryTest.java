/*
 * Runs RemoteConsumerFactory against two embedded brokers with server ids 1 and 2. They are
 * reached through TwoServers, which resolves names ending in a server id and reports the ids in up
 * as available. Failover is tested when the active server goes away. Start must be refused without
 * servers or connection factories. Reliable consumers must drop duplicates of forwarded messages.
 * A subscriber must stay open when one server's lookup times out. ReliableMessageConsumer and
 * RemoteProducerFactory must refuse. Tests that change up, withoutConnectionFactory, slowServer or
 * the timeout put them back, so stopFactory still finds the servers to close.
 */
package fip.utils.newjms.impl.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calravik.connector.core.jms.JmsContext;
import com.calravik.connector.core.jms.ReliableMessageConsumer;
import com.calravik.connector.core.jms.impl.JmsContextFactory;
import com.calravik.connector.core.transport.RemoteServiceLocator;

import fip.utils.core.serviceholder.IReconnector;
import fip.utils.core.serviceholder.impl.RemoteServiceProvider;
import fip.utils.newjms.EmbeddedBroker;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.TextMessage;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

import org.apache.activemq.command.ActiveMQDestination;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RemoteConsumerFactoryTest {

    private static final ActiveMQTopic TOPIC = new ActiveMQTopic("fip.test.RemoteTopic");
    private static final ActiveMQQueue QUEUE = new ActiveMQQueue("fip.test.RemoteQueue");

    /**
     * A TreeMap keeps ids in order; TwoServers.lookup scans it for the id each name ends with.
     */
    private final Map<String, EmbeddedBroker> servers = new TreeMap<>();
    private final TwoServers locator = new TwoServers();
    private final BlockingQueue<Message> received = new LinkedBlockingQueue<>();
    private RemoteServiceProvider serviceProvider;
    private RemoteConsumerFactory factory;

    @Before
    public void startFactoryOnTwoServers() throws Exception {
        servers.put("1", new EmbeddedBroker("remote1"));
        servers.put("2", new EmbeddedBroker("remote2"));
        locator.up.addAll(servers.keySet());
        JmsContext context = JmsContextFactory.create(locator);
        // NoReconnect does nothing on availability changes.
        serviceProvider = new RemoteServiceProvider(2, 100, new NoReconnect(), context);
        factory = new RemoteConsumerFactory(context, serviceProvider);
        factory.start();
    }

    @After
    public void stopFactory() throws Exception {
        factory.stop();
        serviceProvider.close();
        // Only servers still in up are closed. A test that closes a server removes it from up
        // first, so none is closed twice.
        for (String serverId : locator.up) {
            servers.get(serverId).close();
        }
    }

    @Test
    public void subscriberMovesToTheOtherServerWhenItsServerIsLost() throws Exception {
        factory.getTopicSubscriber(TOPIC.getPhysicalName(), received::add, null);
        // Both servers publish, but the factory is expected to listen on one active server at a
        // time. Which one it chose is read from the first text.
        servers.get("1").send(TOPIC, "1");
        servers.get("2").send(TOPIC, "2");
        String active = ((TextMessage) received.poll(10, TimeUnit.SECONDS)).getText();
        String other = active.equals("1") ? "2" : "1";
        // No second message within 200 ms shows the other server's message was not consumed.
        assertNull("only the active server delivers", received.poll(200, TimeUnit.MILLISECONDS));

        // Removed from up before closing, so the locator no longer offers it and teardown skips
        // it.
        locator.up.remove(active);
        servers.get(active).close();
        // The send is repeated on every attempt, since messages sent to the topic before the
        // subscriber has moved are not kept for it.
        assertEquals("from " + other, ((TextMessage) receiveRetrying(() -> {
            servers.get(other).send(TOPIC, "from " + other);
            return received.poll(100, TimeUnit.MILLISECONDS);
        })).getText());

        factory.stop();
        // After stop, the consumer on the remaining server must go away within 10 s.
        awaitTrue(() -> servers.get(other).consumerCount(TOPIC) == 0);
    }

    @Test
    public void refusesToStartWithoutServers() throws Exception {
        // With up empty and a connection failure reported to the provider, start must refuse with
        // the message "No active servers."
        factory.stop();
        locator.up.clear();
        serviceProvider.reportConnectionFailure();
        try {
            factory.start();
            fail("started without servers");
        } catch (JMSException expected) {
            assertEquals("No active servers.", expected.getMessage());
        }
        // Restored so stopFactory closes both servers.
        locator.up.addAll(servers.keySet());
    }

    @Test
    public void reliableConsumersPassEachMessageOnce() throws Exception {
        factory.getReliableTopicSubscriber(TOPIC.getPhysicalName(), received::add, null);
        // Server 1 forwards to server 2. The wait for two consumers on server 1 covers the
        // reliable subscriber and the forwarding bridge.
        servers.get("1").forwardTo(servers.get("2"));
        awaitTrue(() -> servers.get("1").consumerCount(TOPIC) == 2);

        // The first message reaches the subscriber on both servers with one JMSMessageID and must
        // be passed on once; the second exists only on server 2.
        servers.get("1").send(TOPIC, "delivered by both");
        servers.get("2").send(TOPIC, "delivered by one");
        Set<String> texts = new HashSet<>();
        // Drains until 500 ms pass without a message; a text seen twice fails the add check.
        for (Message message; (message = received.poll(500, TimeUnit.MILLISECONDS)) != null; ) {
            assertTrue("delivered once: " + message, texts.add(((TextMessage) message).getText()));
        }
        assertEquals(2, texts.size());

        // The reliable queue receiver must pass on a message sent to server 2.
        factory.getReliableQueueReceiver(QUEUE.getPhysicalName(), received::add, null);
        servers.get("2").send(QUEUE, "queued");
        assertEquals("queued", ((TextMessage) received.poll(10, TimeUnit.SECONDS)).getText());
    }

    @Test
    public void startsAgainAfterAStartThatSubscribedNowhere() throws Exception {
        factory.stop();
        // Without a connection factory to look up, start subscribes nowhere and must fail. After
        // the flag is cleared, the same factory must start, subscribe and stop, leaving no
        // connections on either server.
        locator.withoutConnectionFactory = true;
        try {
            factory.start();
            fail("started without connection factories");
        } catch (JMSException expected) {
        }
        locator.withoutConnectionFactory = false;
        factory.start();
        factory.getTopicSubscriber(TOPIC.getPhysicalName(), received::add, null);
        factory.stop();
        for (EmbeddedBroker server : servers.values()) {
            awaitTrue(() -> server.connectionCount() == 0);
        }
    }

    @Test
    public void aConsumerSubscribedOnOneServerWhenTheOtherTimesOutStaysOpen() throws Exception {
        // A 1 s timeout while server 2 stalls 10 s on a destination lookup: the subscriber opened
        // on server 1 must stay open.
        RemoteConsumerFactory.RCF_TIMEOUT_MS.setValue(1000L);
        locator.slowServer = "2";
        try {
            assertFalse(factory.getTopicSubscriber(TOPIC.getPhysicalName(), received::add, null).isClosed());
        } finally {
            // Reset in finally so later tests use the normal lookup and timeout.
            locator.slowServer = null;
            RemoteConsumerFactory.RCF_TIMEOUT_MS.setValue(null);
        }
    }

    @Test
    public void aReliableConsumerWithoutAServerRefusesToReceive() {
        try {
            // A reliable consumer given no server must refuse to receive.
            new ReliableMessageConsumer(null, TOPIC.getPhysicalName(), received::add, null).receive(0);
            fail("received without a server");
        } catch (JMSException expected) {
        }
    }

    @Test
    public void remoteProducersAreRefused() throws Exception {
        try {
            // Asking for a remote publisher must throw JMSException.
            new RemoteProducerFactory().getTopicPublisher(TOPIC.getPhysicalName());
            fail("a remote producer");
        } catch (JMSException expected) {
        }
    }

    /**
     * Calls attempt until it yields a message or 10 s pass; each attempt here waits up to 100 ms
     * itself.
     */
    private static Message receiveRetrying(Callable<Message> attempt) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        Message message = null;
        while (message == null && System.currentTimeMillis() < deadline) {
            message = attempt.call();
        }
        assertTrue("a message within 10 s", message != null);
        return message;
    }

    /**
     * Checks the condition every 20 ms and fails once 10 s have passed.
     */
    private static void awaitTrue(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("condition within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** The servers as WebLogic's cluster names them: the connection factory and the destinations + server id. */
    private class TwoServers implements RemoteServiceLocator {

        /**
         * A concurrent set, since the factory's threads may read it while a test changes it.
         */
        final Set<String> up = new ConcurrentSkipListSet<>();
        /**
         * Volatile because lookups may run on threads other than the test that sets it.
         */
        volatile boolean withoutConnectionFactory;
        /** A server whose next destination is found only after 10 s. */
        volatile String slowServer;

        @Override
        @SuppressWarnings("unchecked")
        public <T> T lookup(String name) throws NamingException {
            // A name ending in a known id is split into the JNDI name and that id;
            // weblogic.fip.jms.TopicConnectionFactory2, for example, gives server 2's connection
            // factory.
            for (Map.Entry<String, EmbeddedBroker> server : servers.entrySet()) {
                if (name.endsWith(server.getKey())) {
                    String jndiName = name.substring(0, name.length() - server.getKey().length());
                    if (jndiName.equals("weblogic.fip.jms.TopicConnectionFactory")) {
                        if (withoutConnectionFactory) {
                            throw new NameNotFoundException(name);
                        }
                        return (T) server.getValue().connectionFactory();
                    }
                    // The slow server stalls once: the field is cleared before the wait, so its
                    // later lookups answer at once.
                    if (server.getKey().equals(slowServer)) {
                        slowServer = null;
                        try {
                            // A latch nobody counts down acts as a 10 s sleep that ends early on
                            // interrupt, turned into NameNotFoundException.
                            new CountDownLatch(1).await(10, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                            throw new NameNotFoundException(name);
                        }
                    }
                    // Any other name is a destination: the queue if it matches the queue's name,
                    // otherwise the topic.
                    ActiveMQDestination destination = jndiName.equals(QUEUE.getPhysicalName()) ? QUEUE : TOPIC;
                    return (T) destination;
                }
            }
            // Names ending in no known server id are not found.
            throw new NameNotFoundException(name);
        }

        @Override
        public Set<String> getAvailableServerIds() {
            // Callers get a snapshot, so later changes to up don't alter what they hold.
            return new HashSet<>(up);
        }
    }

    private static class NoReconnect implements IReconnector {
        @Override
        public void onServiceAvailable() {
        }

        @Override
        public void onServiceNotAvailable() {
        }
    }
}
