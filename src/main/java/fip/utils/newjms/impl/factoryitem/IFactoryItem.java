package fip.utils.newjms.impl.factoryitem;

import com.calravik.connector.core.jms.impl.ConsumerWrapper;
import fip.utils.newjms.impl.wrappers.ProducerWrapper;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageListener;

/**
 * One connection to one server. The wrappers it creates carry getServerId, so callers can match
 * them against later close events for that server.
 */
public interface IFactoryItem {

	void start(ConnectionFactory connectionFactory, ExceptionListener exceptionListener) throws JMSException;

	ConsumerWrapper createConsumer(Destination destination, int acknowledgeMode, MessageListener messageListener, String messageSelector) throws JMSException;

	ProducerWrapper createProducer(Destination destination, int acknowledgeMode) throws JMSException;

	String getServerId();

	void close();

	boolean isClosed();

}
