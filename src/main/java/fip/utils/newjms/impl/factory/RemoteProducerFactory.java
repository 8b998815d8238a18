/*
 * Rejects every producer request: all three methods end in getMessageProducer, which logs a new
 * JMSException with its stack trace and then throws that same exception.
 */
package fip.utils.newjms.impl.factory;

import fip.utils.newjms.IMessageProducer;
import fip.utils.newjms.IMessageProducerFactory;

import javax.jms.JMSException;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteProducerFactory implements IMessageProducerFactory
{
    private final static Logger logger = LoggerFactory.getLogger("com.calravik.utils.jms");

    @Override
    public IMessageProducer getMessageProducer(String destinationJNDIName) throws JMSException, NamingException
    {
        JMSException jmsException = new JMSException("Not implemented for remote clients.");
        logger.error("There was an attempt to create JMS producer from remote JVM. Operation was forbidden, see the stack trace.", jmsException);
        throw jmsException;
    }

    /**
     * The topic and queue variants delegate, so they fail in exactly the same way.
     */
    @Override
    public IMessageProducer getTopicPublisher(String destinationJNDIName) throws JMSException, NamingException
    {
        return getMessageProducer(destinationJNDIName);
    }

    @Override
    public IMessageProducer getQueueSender(String destinationJNDIName) throws JMSException, NamingException
    {
        return getMessageProducer(destinationJNDIName);
    }
}
