package fip.utils.newjms;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

public interface IMessageProducer extends AutoCloseable {

	/**
	 * @return JMS ObjectMessage to methods produce().
	 */
	ObjectMessage createObjectMessage() throws JMSException;

	/**
	 * @return JMS MapMessage to methods produce().
	 */
	MapMessage createMapMessage() throws JMSException;

	/**
	 * @return JMS TextMessage to methods produce().
	 */
	TextMessage createTextMessage() throws JMSException;

	/**
	 * Messages passed here should come from this producer's create methods.
	 */
	void produce(Message message) throws JMSException;

	void produce(Message message, long timeToLiveInMillis) throws JMSException;

	/**
	 * Declared without checked exceptions, so try-with-resources needs no catch.
	 */
	@Override
	void close();
	
	boolean isClosed();
}
