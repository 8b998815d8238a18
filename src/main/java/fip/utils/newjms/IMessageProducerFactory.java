/*
 * Declares lookups that turn a destination, topic or queue name into an IMessageProducer.
 */
package fip.utils.newjms;

import javax.jms.JMSException;
import javax.naming.NamingException;

public interface IMessageProducerFactory {
	IMessageProducer getMessageProducer(String destinationName) throws JMSException, NamingException;

	IMessageProducer getTopicPublisher(String topicName) throws JMSException, NamingException;

	IMessageProducer getQueueSender(String queueName) throws JMSException, NamingException;

}
