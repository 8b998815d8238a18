/*
 * Pairs a consumer with the session it was created on and its server ID, so both close together.
 * close detaches the listener only when the system property com.calravik.connector.consumerClose
 * is "true", then closes consumer and session, ignoring JMS and runtime exceptions at each step.
 */
package com.calravik.connector.core.jms.impl;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.Session;

public class ConsumerWrapper
{
    private final Session session;
    private final MessageConsumer consumer;
    private final String serverId;

    public ConsumerWrapper(MessageConsumer consumer, Session session, String serverId)
    {
        this.consumer = consumer;
        this.serverId = serverId;
        this.session = session;
    }

    public MessageConsumer getConsumer()
    {
        return consumer;
    }

    public String getServerId()
    {
        return serverId;
    }

    public void close()
    {

        // Boolean.getBoolean reads the system property on every close; a missing or non-"true"
        // value skips this step.
        if (Boolean.getBoolean("com.calravik.connector.consumerClose"))
        {
            try
            {
                consumer.setMessageListener(null);
            }
            catch (JMSException | RuntimeException e)
            {

            }
        }
        try
        {
            consumer.close();
        }
        catch (JMSException | RuntimeException e)
        {

        }

        try
        {
            session.close();
        }
        catch (JMSException | RuntimeException e)
        {

        }
    }

    @Override
    public String toString()
    {
        return "ConsumerWrapper{" +
                "consumer=" + consumer +
                ", serverId='" + serverId + '\'' +
                '}';
    }
}
