/*
 * Declares a source of JMS consumers: a start and stop pair, plus four methods that bind a
 * MessageListener to a named topic or queue, in plain or reliable form, with an optional selector.
 */
package fip.utils.newjms;

import javax.annotation.Nullable;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.naming.NamingException;

public interface IMessageConsumerFactory {

	/**
	 * Null selector to pass when no filtering is wanted; JMS treats a null selector as none.
	 */
	static final String EMPTY_MSG_SELECTOR = null;

	void start() throws JMSException;

	void stop();

	IMessageConsumer getTopicSubscriber(String topicName, MessageListener listener, @Nullable String msgSelector)
			throws JMSException, NamingException;

	IMessageConsumer getReliableTopicSubscriber(String topicName, MessageListener listener, @Nullable String msgSelector)
			throws JMSException, NamingException;

	IMessageConsumer getQueueReceiver(String queueName, MessageListener listener, String msgSelector)
			throws JMSException, NamingException;

	IMessageConsumer getReliableQueueReceiver(String queueName, MessageListener listener, String msgSelector)
			throws JMSException, NamingException;

}
