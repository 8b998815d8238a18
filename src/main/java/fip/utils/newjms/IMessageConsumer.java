package fip.utils.newjms;

import javax.jms.JMSException;
import javax.jms.Message;

public interface IMessageConsumer extends AutoCloseable {
	/**
	 * Receives the next message within the given timeout.
	 * 
	 * @return JMS Message
	 * @throws JMSException
	 *             JMS Exception
	 */
	Message receive(long timeoutInMillis) throws JMSException;

	/**
	 * Declared without checked exceptions, so try-with-resources needs no catch.
	 */
	@Override
	void close();

	boolean isClosed();

}
