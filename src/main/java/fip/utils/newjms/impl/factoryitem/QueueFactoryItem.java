package fip.utils.newjms.impl.factoryitem;

import com.calravik.connector.core.jms.impl.ConsumerWrapper;
import fip.utils.newjms.impl.wrappers.ProducerWrapper;
import fip.utils.newjms.impl.wrappers.QueueSenderWrapper;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.MessageProducer;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;

/**
 * Casts the factory to QueueConnectionFactory and destinations to Queue.
 */
public class QueueFactoryItem extends AbstractFactoryItem {

	private ExceptionListener exceptionListener;

	private QueueConnection connection;

	/**
	 * Stays true until start succeeds, so an item whose start failed reports itself closed.
	 */
	private volatile boolean isClosed = true;


	public QueueFactoryItem(String serverId) {

		super(serverId);

	}


	// ------------------------------
	// IMPLEMENTATION OF INTERFACE
	// ------------------------------


	@Override
	public void start(ConnectionFactory connectionFactory, ExceptionListener exceptionListener) throws JMSException {

		// Kept so that every session created later gets the same listener.
		this.exceptionListener = exceptionListener;

		try {

			connection = ((QueueConnectionFactory) connectionFactory).createQueueConnection();
			if (exceptionListener != null) {
				connection.setExceptionListener(exceptionListener);
			}
			// The listener is attached before start, so it is in place once delivery begins.
			connection.start();
			isClosed = false;

		} catch (Exception ex) {

			// connection may still be null if creation failed, and cleanup swallows the resulting
			// errors. Every failure, including a wrong factory type, is rethrown as JMSException
			// with the original class name and message.
			cleanup(connection);
			throw new JMSException("Can't create or start JMS topic connection: " + ex.getClass().getName() + ", " + ex.getMessage());

		}

	}


	@Override
	public ConsumerWrapper createConsumer(Destination destination, int acknowledgeMode, MessageListener listener, String selector) throws JMSException {

		QueueSession session = null;
		MessageConsumer consumer = null;

		try {

			// Non-transacted session, using the caller's acknowledgeMode as given.
			session = connection.createQueueSession(false, acknowledgeMode);
			registerSessionExceptionListener(session, exceptionListener);
			consumer = session.createReceiver((Queue) destination, selector);
			if (listener != null) {
				consumer.setMessageListener(listener);
			}

		} catch (JMSException ex) {

			// consumer or session may still be null, depending on where creation failed. cleanup
			// absorbs the errors from both.
			cleanup(consumer, session);
			throw ex;

		}

		return new ConsumerWrapper(consumer, session, serverId);

	}


	@Override
	public ProducerWrapper createProducer(Destination destination, int acknowledgeMode) throws JMSException {

		QueueSession session = null;
		MessageProducer producer = null;

		try {

			session = connection.createQueueSession(false, acknowledgeMode);
			registerSessionExceptionListener(session, exceptionListener);
			producer = session.createSender((Queue) destination);

		} catch (JMSException ex) {

			cleanup(producer, session);
			throw ex;

		}

		return new QueueSenderWrapper(producer, session, serverId);

	}


	@Override
	public boolean isClosed() {

		return isClosed;

	}


	@Override
	public void close() {

		// The flag is set first, so isClosed reports true while teardown runs. Repeated calls only
		// hit a null connection, which cleanup absorbs.
		isClosed = true;
		cleanup(connection);
		connection = null;
		exceptionListener = null;

	}


}
