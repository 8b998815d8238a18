/*
 * Placeholder factory item holding only a server ID and a closed flag: start does nothing, and
 * creating a consumer or producer always throws JMSException.
 */
package com.calravik.connector.core.jms.impl;

import fip.utils.newjms.impl.wrappers.ProducerWrapper;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;

/**
 * This factory is fake, don't use for creating session, consumer, subscriber
 * need for creating jms context, jms server entry like
 */
public class FakeFactoryItem implements IFactoryItem
{
    private String serverId;
    /**
     * Starts false, unlike QueueFactoryItem, so an entry built only from fake items reads open and
     * its start returns false without any lookup; nothing here sets the flag back after close.
     * Volatile so a close on one thread is seen on others.
     */
    private volatile boolean isClosed = false;


    public FakeFactoryItem(String serverId)
    {
        this.serverId = serverId;
    }

    @Override
    public void start(ConnectionFactory factory, ExceptionListener exceptionListener) throws JMSException
    {

    }

    @Override
    public ConsumerWrapper createConsumer(Destination destination, int acknowledgeMode, MessageListener messageListener, String messageSelector) throws JMSException
    {

        throw new JMSException("Can't use FakeFactoryItem for creating message consumers.");
    }

    @Override
    public ProducerWrapper createProducer(Destination destination, int acknowledgeMode) throws JMSException
    {
        throw new JMSException("Can't use FakeFactoryItem for creating message producer.");
    }

    @Override
    public String getServerId()
    {
        return serverId;
    }

    @Override
    public void close()
    {
        isClosed = true;
    }

    @Override
    public boolean isClosed()
    {
        return isClosed;
    }
}
