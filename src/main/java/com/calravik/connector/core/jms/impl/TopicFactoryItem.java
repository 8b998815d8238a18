/*
 * Holds one JMS topic connection for a server id and builds subscribers and publishers on it, each
 * in its own non-transacted session. start must succeed before createConsumer or createProducer,
 * since both use the connection field. close marks the item closed, passes the connection to
 * cleanup and drops the connection and listener. isClosed is volatile, so other threads see it
 * change without locking.
 */
package com.calravik.connector.core.jms.impl;

import fip.utils.newjms.impl.wrappers.ProducerWrapper;
import fip.utils.newjms.impl.wrappers.TopicPublisherWrapper;

import java.util.concurrent.ExecutorService;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

public class TopicFactoryItem extends AbstractFactoryItem
{

    private ExceptionListener exceptionListener;
    private TopicConnection connection;
    /**
     * Starts true, so an item never started, or whose start failed, reports closed.
     */
    private volatile boolean isClosed = true;


    public TopicFactoryItem(String serverId, ExecutorService closingExecutorService)
    {
        super(serverId, closingExecutorService);
    }

    public void start(ConnectionFactory factory, ExceptionListener exceptionListener) throws JMSException
    {
        this.exceptionListener = exceptionListener;
        try
        {
            // The factory must be a TopicConnectionFactory; any other type throws
            // ClassCastException, which the catch below turns into a JMSException.
            connection = ((TopicConnectionFactory) factory).createTopicConnection();
            if (exceptionListener != null)
            {
                connection.setExceptionListener(exceptionListener);
            }
            connection.start();
            // Set only after connection.start returns, so a failed start leaves the item reported
            // closed.
            this.isClosed = false;
            debug("TopicFactoryItem.conn.start {} ", connection);
        }
        catch (Exception ex)
        {
            // Catches every exception, the cast failure included, and connection may still be null
            // here if creation failed.
            cleanup(connection);
            connection = null;
            throw new JMSException("Can't create or start JMS topic connection: " + ex.getClass().getName() + ", " + ex.getMessage());
        }
    }


    public ConsumerWrapper createConsumer(Destination destination, int acknowledgeMode, MessageListener messageListener, String messageSelector) throws JMSException
    {
        TopicSession session = null;
        MessageConsumer consumer = null;
        try
        {
            // transacted is false, so acknowledgeMode alone decides acknowledgement for this
            // session.
            session = connection.createTopicSession(false, acknowledgeMode);
            registerSessionExceptionListener(session, exceptionListener);
            // The false noLocal argument means messages published on this same connection are
            // still delivered.
            consumer = session.createSubscriber((Topic) destination, messageSelector, false);
            if (messageListener != null)
            {
                consumer.setMessageListener(messageListener);
            }
            debug("TopicFactoryItem.createConsumer", connection, session, consumer);
        }
        catch (JMSException ex)
        {
            // Either may still be null, depending on which step failed.
            cleanup(consumer, session);
            throw ex;
        }
        return new ConsumerWrapper(consumer, session, serverId);
    }

    public ProducerWrapper createProducer(Destination destination, int acknowledgeMode) throws JMSException
    {
        TopicSession session = null;
        MessageProducer producer = null;
        try
        {
            session = connection.createTopicSession(false, acknowledgeMode);
            registerSessionExceptionListener(session, exceptionListener);
            producer = session.createPublisher((Topic) destination);
            debug("TopicFactoryItem.createProducer", connection, session, producer);
        }
        catch (JMSException ex)
        {
            cleanup(producer, session);
            throw ex;
        }
        return new TopicPublisherWrapper(producer, session, serverId);
    }

    public boolean isClosed()
    {
        return isClosed;
    }

    public void close()
    {
        isClosed = true;
        cleanup(connection);
        connection = null;
        exceptionListener = null;
    }
}
