/*
 * Base for producer wrappers: keeps a producer, the session it came from and the server ID,
 * creates empty object, map and text messages from that session, and leaves sending to subclasses
 * through the two produce methods.
 */
package com.calravik.connector.core.jms.impl;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

/**
 * Wrapper for jms producers
 */
public abstract class ProducerWrapper
{
    protected final MessageProducer producer;
    protected final Session session;
    protected final String serverId;

    public ProducerWrapper(MessageProducer producer, Session session, String serverId)
    {

        this.producer = producer;
        this.session = session;
        this.serverId = serverId;
    }

    public String getServerId()
    {
        return serverId;
    }

    public ObjectMessage objectMessage() throws JMSException
    {
        return session.createObjectMessage();
    }

    public MapMessage mapMessage() throws JMSException
    {
        return session.createMapMessage();
    }

    public TextMessage textMessage() throws JMSException
    {
        return session.createTextMessage();
    }

    public abstract void produce(Message message) throws JMSException;

    public abstract void produce(Message message, long timeToLive) throws JMSException;

    /**
     * Closes only the producer, not the session, and swallows any exception, so callers see no
     * failure.
     */
    public void close()
    {
        try
        {
            producer.close();
        }
        catch (Exception ignore)
        {
            //ignore
        }
    }

}
