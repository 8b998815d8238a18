package fip.utils.newjms.impl.factoryitem;

import com.calravik.connector.core.jms.impl.ConsumerWrapper;
import fip.utils.newjms.impl.wrappers.ProducerWrapper;
import fip.utils.newjms.impl.wrappers.TopicPublisherWrapper;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Topic;
import javax.jms.TopicConnection;
import javax.jms.TopicConnectionFactory;
import javax.jms.TopicSession;

/**
 * Topic counterpart of QueueFactoryItem. Consumers are created as non-durable subscribers.
 */
public class TopicFactoryItem extends AbstractFactoryItem {

	private ExceptionListener exceptionListener;

	private TopicConnection connection;

	/**
	 * Stays true until start succeeds.
	 */
	private volatile boolean isClosed = true;


	public TopicFactoryItem(String serverId) {

		super(serverId);

	}


	// ------------------------------
	// IMPLEMENTATION OF INTERFACE
	// ------------------------------


	@Override
	public void start(ConnectionFactory connectionFactory, ExceptionListener exceptionListener) throws JMSException {

		this.exceptionListener = exceptionListener;

		try {

			connection = ((TopicConnectionFactory) connectionFactory).createTopicConnection();
			if (exceptionListener != null) {
				connection.setExceptionListener(exceptionListener);
			}
			connection.start();
			isClosed = false;

		} catch (JMSException ex) {

			// Only JMSException is caught here. It is rethrown unchanged after the partial
			// connection is released.
			cleanup(connection);
			throw ex;

		}

	}


	@Override
	public ConsumerWrapper createConsumer(Destination destination, int acknowledgeMode, MessageListener listener, String selector) throws JMSException {

		TopicSession session = null;
		MessageConsumer consumer = null;

		try {

			session = connection.createTopicSession(false, acknowledgeMode);
			registerSessionExceptionListener(session, exceptionListener);
			// noLocal is false, so messages published on this same connection are delivered as
			// well.
			consumer = session.createSubscriber((Topic) destination, selector, false);
			if (listener != null) {
				consumer.setMessageListener(listener);
			}

		} catch (JMSException ex) {

			cleanup(consumer, session);
			throw ex;

		}

		return new ConsumerWrapper(consumer, session, serverId);

	}


	@Override
	public ProducerWrapper createProducer(Destination destination, int acknowledgeMode) throws JMSException {

		TopicSession session = null;
		MessageProducer producer = null;

		try {

			session = connection.createTopicSession(false, acknowledgeMode);
			registerSessionExceptionListener(session, exceptionListener);
			producer = session.createPublisher((Topic) destination);

		} catch (JMSException ex) {

			cleanup(producer, session);
			throw ex;

		}

		return new TopicPublisherWrapper(producer, session, serverId);

	}


	@Override
	public boolean isClosed() {

		return isClosed;

	}


	@Override
	public void close() {

		// The flag is set first. Repeated calls are absorbed by cleanup on a null connection.
		isClosed = true;
		cleanup(connection);
		connection = null;
		exceptionListener = null;

	}


}
