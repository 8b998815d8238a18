/*
 * Contract for one per-server connection holder: start opens it against a factory with an
 * exception listener, the create methods build consumers and producers on it, and close with
 * isClosed tracks its life.
 */
package com.calravik.connector.core.jms.impl;

import fip.utils.newjms.impl.wrappers.ProducerWrapper;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;

public interface IFactoryItem
{
    public void start(ConnectionFactory factory, ExceptionListener exceptionListener) throws JMSException;

    public ConsumerWrapper createConsumer(Destination destination, int acknowledgeMode, MessageListener messageListener, String messageSelector) throws JMSException;

    public ProducerWrapper createProducer(Destination destination, int acknowledgeMode) throws JMSException;

    public String getServerId();

    public void close();

    public boolean isClosed();
}
