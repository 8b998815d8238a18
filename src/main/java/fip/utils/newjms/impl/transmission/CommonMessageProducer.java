package fip.utils.newjms.impl.transmission;

import fip.utils.newjms.IMessageProducer;
import fip.utils.newjms.impl.IRecoverable;
import fip.utils.newjms.impl.ServerContext;
import fip.utils.newjms.impl.factoryitem.IFactoryItem;
import fip.utils.newjms.impl.wrappers.ProducerWrapper;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;
import javax.naming.NamingException;

/**
 * Producer that survives reconnects. Establish moves it from WAITING_FOR_CONNECTION to ACTIVE, and
 * closure of its own server moves it back to WAITING. close moves it to FINISHED, which is final.
 */
public class CommonMessageProducer implements IMessageProducer, IRecoverable {

	private final ServerContext context;

	private final String destinationJndiName;

	private final int acknowledgeMode;

	private final Object monitor = new Object();

	private ProducerWrapper producer;

	private volatile int state = WAITING_FOR_CONNECTION;


	public CommonMessageProducer(ServerContext serverContext, String destinationJndiName, int acknowledgeMode) {

		this.context = serverContext;
		this.destinationJndiName = destinationJndiName;
		this.acknowledgeMode = acknowledgeMode;

	}


	// ------------------------------
	// IMPLEMENTATION OF INTERFACE
	// ------------------------------


	@Override
	public void onConnectionClosed(String serverId) {

		ProducerWrapper pw;

		synchronized (monitor) {

			// A null id means a permanent close, whatever server is in use.
			if (serverId == null) {

				state = FINISHED;

			} else if ((state != ACTIVE) || (!producer.getServerId().equals(serverId))) {

				// Closure of a server this producer does not use, or closure while not ACTIVE,
				// changes nothing.
				return;

			} else {

				state = WAITING_FOR_CONNECTION;

			}

			// The wrapper is detached under the lock but closed outside it, so a slow close does
			// not block senders or establish calls.
			pw = producer;
			producer = null;

		}

		if (pw != null) {
			pw.close();
		}

	}


	@Override
	public void onConnectionEstablished(String serverId, IFactoryItem topicFactoryItem, IFactoryItem queueFactoryItem) throws JMSException, NamingException {

		if (state == FINISHED) {
			return;
		}

		// The naming lookup happens before taking the lock, so a slow lookup does not hold up
		// other threads.
		Destination destination = (Destination) context.getObject(destinationJndiName, serverId);

		synchronized (monitor) {

			// While ACTIVE, connections from other servers are ignored. The producer stays on the
			// server it first got.
			if (state == WAITING_FOR_CONNECTION) {

				try {
					// The destination type is found by trial: topic first, and
					// InvalidDestinationException falls back to the queue item. Other errors
					// propagate and leave the state WAITING_FOR_CONNECTION.
					producer = topicFactoryItem.createProducer(destination, acknowledgeMode);
				} catch (InvalidDestinationException ex) {
					producer = queueFactoryItem.createProducer(destination, acknowledgeMode);
				}

				state = ACTIVE;

			}

		}

	}


	// ----- MESSAGE PRODUCER METHODS ----


	@Override
	public ObjectMessage createObjectMessage() throws JMSException {

		// Only the wrapper lookup is locked. The call on the wrapper runs outside the monitor.
		ProducerWrapper producer = checkState();
		return producer.objectMessage();

	}


	@Override
	public MapMessage createMapMessage() throws JMSException {

		ProducerWrapper producer = checkState();
		return producer.mapMessage();

	}


	@Override
	public TextMessage createTextMessage() throws JMSException {

		ProducerWrapper producer = checkState();
		return producer.textMessage();

	}


	@Override
	public void produce(Message message) throws JMSException {

		ProducerWrapper producer = checkState();
		producer.produce(message);

	}


	@Override
	public void produce(Message message, long timeToLiveMillis) throws JMSException {

		ProducerWrapper producer = checkState();
		producer.produce(message, timeToLiveMillis);

	}


	// ----- RECOVERABLE METHODS ----


	@Override
	public void close() {

		onConnectionClosed(null);

	}


	@Override
	public boolean isClosed() {

		return (state == FINISHED);

	}


	// ------------------------------
	// PRIVATE METHODS
	// ------------------------------


	private ProducerWrapper checkState() throws JMSException {

		synchronized (monitor) {

			// Separate messages tell a final close apart from a temporary reconnect, which callers
			// may retry.
			if (state == FINISHED) {
				throw new JMSException("Producer has been already finished.");
			}

			if (state == WAITING_FOR_CONNECTION) {
				throw new JMSException("Producer is reconnecting. Try later.");
			}

			if (producer == null) {
				throw new JMSException("WARNING. Invalid producer state=" + state + ", JMS producer=null");
			}

			return producer;

		}

	}


	// ------------------------------
	// DEBUG METHODS
	// ------------------------------


	@Override
	public String toString() {

		return "CommonMessageProducer (destinationJndiName=" + destinationJndiName + ", acknowledgeMode=" + acknowledgeMode + ")";

	}


}
