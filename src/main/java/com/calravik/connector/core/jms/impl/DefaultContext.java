/*
 * Default JmsContext: it resolves connection factories and destinations through a
 * RemoteServiceLocator, appending the server ID to each JNDI name, and builds per-server entries
 * holding one topic and one queue factory item. Starting an entry looks up the factory and starts
 * both items on it; consumers are created by looking up the destination for the same server and
 * delegating to the matching item. Closing an entry closes both items, and cleanup on the context
 * only writes a debug line.
 */
package com.calravik.connector.core.jms.impl;

import com.calravik.connector.core.jms.JmsContext;
import com.calravik.connector.core.jms.JmsServerEntry;
import com.calravik.connector.core.transport.RemoteServiceLocator;

import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.naming.NamingException;

import org.slf4j.LoggerFactory;

@SuppressWarnings("WeakerAccess")
    //using only from this package
class DefaultContext implements JmsContext
{
    private final RemoteServiceLocator serviceLocator;


    DefaultContext(RemoteServiceLocator serviceLocator)
    {
        this.serviceLocator = serviceLocator;
    }

    /**
     * The server ID is appended with no separator: "jms/CF" and "srv1" give "jms/CFsrv1". The
     * result is cast to the caller's T, so a wrong type fails with ClassCastException at the
     * caller.
     */
    private <T> T getObject(String jndiName, String serverId) throws NamingException
    {
        String personalName = jndiName + serverId;
        return serviceLocator.lookup(personalName);
    }

    @SuppressWarnings("SameParameterValue")
    <T extends ConnectionFactory> T getConnectionFactory(String jndiName, String serverId) throws NamingException
    {
        return getObject(jndiName, serverId);
    }

    <T extends Destination> T getDestination(String jndiName, String serverId) throws NamingException
    {
        return getObject(jndiName, serverId);
    }

    @Override
    public void cleanup()
    {
        LoggerFactory.getLogger(DefaultContext.class).debug("DefaultContext.cleanup");
    }

    @Override
    public JmsServerEntry create(String serverId, String jmsFactoryJNDIName, ExecutorService closingExecutorService)
    {
        // Both items get the same server ID and closing executor; neither is started here, start
        // on the entry does that.
        return new JmsServerEntryImpl(jmsFactoryJNDIName, new TopicFactoryItem(serverId, closingExecutorService), new QueueFactoryItem(serverId, closingExecutorService));
    }

    @Override
    public Set<String> getAvailableServerIds()
    {
        return serviceLocator.getAvailableServerIds();
    }


    @SuppressWarnings("WeakerAccess")
    public class JmsServerEntryImpl implements JmsServerEntry
    {
        private final IFactoryItem topicFactoryItem;
        private final IFactoryItem queueFactoryItem;
        private final String jmsFactoryJNDIName;

        public JmsServerEntryImpl(String jmsFactoryJNDIName, IFactoryItem topicFactoryItem, IFactoryItem queueFactoryItem)
        {
            this.jmsFactoryJNDIName = jmsFactoryJNDIName;
            this.topicFactoryItem = topicFactoryItem;
            this.queueFactoryItem = queueFactoryItem;
        }

        @Override
        public String getServerId()
        {
            // Taken from the topic item; create gives both items the same ID.
            return topicFactoryItem.getServerId();
        }

        public IFactoryItem getTopicFactoryItem()
        {
            return topicFactoryItem;
        }

        public IFactoryItem getQueueFactoryItem()
        {
            return queueFactoryItem;
        }

        @Override
        public boolean start(ExceptionListener exceptionListener) throws JMSException
        {
            // isClosed is true when either item is closed, so a half-open entry is started as a
            // whole, while an entry with both items open returns false untouched.
            if (isClosed())
            {
                try
                {
                    // One factory lookup serves both items; topic starts before queue.
                    ConnectionFactory connectionFactory = getConnectionFactory(jmsFactoryJNDIName, getServerId());
                    topicFactoryItem.start(connectionFactory, exceptionListener);
                    queueFactoryItem.start(connectionFactory, exceptionListener);
                    return true;
                }
                catch (JMSException ex)
                {
                    // Closing both marks the queue item closed, so isClosed returns true
                    // afterwards and a later start can retry.
                    close();
                    throw ex;
                }
                catch (NamingException e)
                {
                    // A missing factory is reported as false rather than thrown, after logging and
                    // closing both items.
                    LoggerFactory.getLogger(DefaultContext.class).warn("Can't find connection factory {} of server {}", jmsFactoryJNDIName, getServerId(), e);
                    close();
                    return false;
                }

            }
            else
            {
                return false;
            }
        }

        @Override
        public String toString()
        {
            return "JmsServerEntryImpl{ " + getServerId() + " " + hashCode() + "} ";
        }

        public boolean close()
        {
            topicFactoryItem.close();
            queueFactoryItem.close();
            return true;
        }

        @Override
        public boolean isClosed()
        {
            return topicFactoryItem.isClosed() || queueFactoryItem.isClosed();
        }

        @Override
        public ConsumerWrapper createQueueConsumer(String jndiName, int acknowledgementMode, MessageListener listener, String messageSelector) throws JMSException, NamingException
        {
            Destination destination = getDestination(jndiName, getServerId());

            return getQueueFactoryItem().createConsumer(destination, acknowledgementMode, listener, messageSelector);
        }

        @Override
        public ConsumerWrapper createTopicConsumer(String jndiName, int acknowledgementMode, MessageListener listener, String messageSelector) throws JMSException, NamingException
        {
            Destination destination = getDestination(jndiName, getServerId());
            return getTopicFactoryItem().createConsumer(destination, acknowledgementMode, listener, messageSelector);
        }

        @Override
        public ConsumerWrapper createTopicConsumerWithNoAck(String jndiName, MessageListener messageListener, String messageSelector) throws JMSException, NamingException
        {
            Destination destination = getDestination(jndiName, getServerId());
            // The no-ack variants take their mode from apply instead of from the caller.
            return getTopicFactoryItem().createConsumer(destination, apply(destination), messageListener, messageSelector);
        }

        @Override
        public ConsumerWrapper createQueueConsumerWithNoAck(String jndiName, MessageListener messageListener, String messageSelector) throws JMSException, NamingException
        {
            Destination destination = getDestination(jndiName, getServerId());
            return getQueueFactoryItem().createConsumer(destination, apply(destination), messageListener, messageSelector);
        }

        /**
         * Decides by the destination's runtime class name: one containing "weblogic" yields 4, any
         * other AUTO_ACKNOWLEDGE.
         */
        public Integer apply(Destination input)
        {
            int acknowledgeMode = Session.AUTO_ACKNOWLEDGE;
            {
                String topicClassName = input.getClass().getName();
                if (topicClassName.contains("weblogic"))
                {
                    // WebLogic-specific no-acknowledge mode
                    acknowledgeMode = 4;
                }

            }
            return acknowledgeMode;
        }
    }
}
