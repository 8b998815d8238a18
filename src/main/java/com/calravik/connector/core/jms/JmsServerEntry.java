/*
 * Describes one JMS server connection: it has a server id, can be started with an exception
 * listener and closed, and builds queue or topic consumers. Consumers are looked up by JNDI name
 * and take an optional message selector, with either an acknowledgement mode or the NoAck
 * variants.
 */
package com.calravik.connector.core.jms;

import com.calravik.connector.core.jms.impl.ConsumerWrapper;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.naming.NamingException;

public interface JmsServerEntry {
    String getServerId();

    boolean start(ExceptionListener exceptionListener) throws JMSException;

    boolean close();

    boolean isClosed();

    /**
     * Callers in this document pass Session.AUTO_ACKNOWLEDGE as ackMode.
     */
    ConsumerWrapper createQueueConsumer (String jndiQueueName, int ackMode, MessageListener messageListener, String selector) throws JMSException, NamingException;

    ConsumerWrapper createTopicConsumer (String jndiTopicName, int ackMode, MessageListener messageListener, String selector) throws JMSException, NamingException;

    ConsumerWrapper createTopicConsumerWithNoAck(String jndiTopicName, MessageListener messageListener, String messageSelector) throws JMSException, NamingException;

    ConsumerWrapper createQueueConsumerWithNoAck(String jndiQueueName, MessageListener messageListener, String messageSelector) throws JMSException, NamingException;
}
