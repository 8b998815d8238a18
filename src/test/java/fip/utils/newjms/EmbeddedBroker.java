package fip.utils.newjms;

import fip.utils.core.jndi.InMemoryJndi;
import fip.utils.newjms.impl.factory.LocalTransmissionFactory;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQDestination;

import weblogic.jms.common.DestinationImpl;

/**
 * The tests' JMS server: an embedded, not persistent ActiveMQ 5 broker reached over the vm:// transport,
 * standing in for a WebLogic JMS server.
 */
public final class EmbeddedBroker implements AutoCloseable {

    private final String name;
    private BrokerService broker;

    /**
     * The broker runs as soon as it is built. start() can be called again after close() to bring
     * the same named server back.
     */
    public EmbeddedBroker(String name) throws Exception {
        this.name = name;
        start();
    }

    public void start() throws Exception {
        broker = new BrokerService();
        broker.setBrokerName(name);
        // Without persistence, a restarted broker holds no earlier messages. JMX is off so no
        // management connector is opened.
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.start();
        // Clients may connect only after the broker is fully started.
        broker.waitUntilStarted();
    }

    public ActiveMQConnectionFactory connectionFactory() {
        // create=false stops the vm transport from creating a broker of its own. A connection made
        // while this one is down fails instead of reaching a new, empty broker.
        ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory("vm://" + name + "?create=false");
        // ActiveMQ 5 refuses to deserialize object message classes from untrusted packages, and
        // the messages carry test classes.
        factory.setTrustAllPackages(true);
        return factory;
    }

    /**
     * Binds in JNDI what a {@link LocalTransmissionFactory} looks up for the server (the connection factory, and each
     * destination as WebLogic binds it: a name holding "Queue" a queue, else a topic), then starts the factory.
     */
    public LocalTransmissionFactory startLocalFactory(String serverId, String... destinations) throws Exception {
        // Every JNDI name is the plain name followed by the server id.
        InMemoryJndi.bind("weblogic.fip.jms.ServerConnectionFactory" + serverId, connectionFactory());
        for (String destination : destinations) {
            InMemoryJndi.bind(destination + serverId,
                    destination.contains("Queue") ? DestinationImpl.queue(destination) : DestinationImpl.topic(destination));
        }
        LocalTransmissionFactory factory = new LocalTransmissionFactory(InMemoryJndi.ENVIRONMENT, serverId);
        factory.start();
        return factory;
    }

    public void send(Destination destination, String text) throws JMSException {
        // One connection per send. It is closed in the finally block even when the send fails.
        Connection connection = connectionFactory().createConnection();
        try {
            Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
            session.createProducer(destination).send(session.createTextMessage(text));
        } finally {
            connection.close();
        }
    }

    public int connectionCount() throws Exception {
        return broker.getBroker().getClients().length;
    }

    public int consumerCount(ActiveMQDestination destination) throws Exception {
        return broker.getDestination(destination).getConsumers().size();
    }

    /**
     * Forwards the messages of this broker to the consumers of the other one, keeping their JMSMessageID,
     * as a cluster does.
     */
    public void forwardTo(EmbeddedBroker other) throws Exception {
        // The bridge to the other broker is a consumer on this one.
        broker.addNetworkConnector("static:(vm://" + other.name + "?create=false)").start();
    }

    @Override
    public void close() throws Exception {
        broker.stop();
        broker.waitUntilStopped();
    }
}
