/*
 * Queue-side factory item: start opens one queue connection from the given factory and keeps it
 * with the exception listener; each consumer or producer then gets its own non-transacted session
 * on that connection. Creation failures hand partly built objects to the base class's asynchronous
 * cleanup and rethrow. close marks the item closed, queues the connection for cleanup and drops
 * the references, so start must run again before more consumers or producers.
 */
package com.calravik.connector.core.jms.impl;

import fip.utils.newjms.impl.wrappers.ProducerWrapper;
import fip.utils.newjms.impl.wrappers.QueueSenderWrapper;

import java.util.concurrent.ExecutorService;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;

public class QueueFactoryItem extends AbstractFactoryItem
{

    private ExceptionListener exceptionListener;
    private QueueConnection connection;
    /**
     * Starts true and turns false only after connection.start succeeds, which lets
     * DefaultContext's entry start run on a new item.
     */
    private volatile boolean isClosed = true;


    public QueueFactoryItem(String serverId, ExecutorService closingExecutorService)
    {
        super(serverId, closingExecutorService);
    }

    public void start(ConnectionFactory factory, ExceptionListener exceptionListener) throws JMSException
    {
        this.exceptionListener = exceptionListener;
        try
        {
            // A factory that is not a QueueConnectionFactory throws ClassCastException, which the
            // catch below turns into a JMSException.
            connection = ((QueueConnectionFactory) factory).createQueueConnection();
            if (exceptionListener != null)
            {
                connection.setExceptionListener(exceptionListener);
            }
            connection.start();
            this.isClosed = false;
            debug("QueueFactoryItem.conn.start {} ", connection);
        }
        catch (Exception ex)
        {
            // Any exception, runtime ones included, becomes a JMSException carrying the original
            // class name and message.
            cleanup(connection);
            connection = null;
            throw new JMSException("Can't create or start JMS topic connection: " + ex.getClass().getName() + ", " + ex.getMessage());
        }
    }


    public ConsumerWrapper createConsumer(Destination destination, int acknowledgeMode, MessageListener messageListener, String messageSelector) throws JMSException
    {
        QueueSession session = null;
        MessageConsumer consumer = null;
        try
        {
            // Needs a successful start: after close, connection is null and this throws
            // NullPointerException, which the JMSException catch does not handle.
            session = connection.createQueueSession(false, acknowledgeMode);
            registerSessionExceptionListener(session, exceptionListener);
            consumer = session.createReceiver((Queue) destination, messageSelector);
            if (messageListener != null)
            {
                consumer.setMessageListener(messageListener);
            }
            debug("QueueFactoryItem.createConsumer", connection, session, consumer);
        }
        catch (JMSException ex)
        {
            // consumer can still be null here; the cleanup task's per-step catch-alls absorb that.
            cleanup(consumer, session);
            throw ex;
        }
        return new ConsumerWrapper(consumer, session, serverId);
    }

    public ProducerWrapper createProducer(Destination destination, int acknowledgeMode) throws JMSException
    {
        QueueSession session = null;
        MessageProducer producer = null;
        try
        {
            session = connection.createQueueSession(false, acknowledgeMode);
            registerSessionExceptionListener(session, exceptionListener);
            producer = session.createSender((Queue) destination);
            debug("TopicFactoryItem.createProducer", connection, session, producer);
        }
        catch (JMSException ex)
        {
            cleanup(producer, session);
            throw ex;
        }
        return new QueueSenderWrapper(producer, session, serverId);
    }

    public boolean isClosed()
    {
        return isClosed;
    }

    public void close()
    {
        isClosed = true;
        cleanup(connection);
        // A second close passes null to cleanup, which skips it.
        connection = null;
        exceptionListener = null;
    }
}
