package fip.utils.newjms.impl.transmission;

import fip.utils.core.serviceholder.IServiceProvider;
import fip.utils.newjms.IMessageConsumer;
import fip.utils.newjms.impl.IRecoverable;
import fip.utils.newjms.impl.ServerContext;
import fip.utils.newjms.impl.factoryitem.IFactoryItem;
import com.calravik.connector.core.jms.impl.ConsumerWrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.jms.Destination;
import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.naming.NamingException;

/**
 * Single consumer that fails over between servers. While ACTIVE, other servers that come up are
 * kept as reserves. When the active server closes, the first reserved id in orderedServerIds takes
 * over.
 */
public class LocalSimpleMessageConsumer implements IMessageConsumer, IRecoverable {

	/**
	 * Holds what is needed to build a consumer on a server later, without waiting for a new
	 * establish event.
	 */
	private static class ReservedEntry {

		String serverId;
		IFactoryItem topicFactoryItem;
		IFactoryItem queueFactoryItem;

		ReservedEntry(String serverId, IFactoryItem topicFactoryItem, IFactoryItem queueFactoryItem) {
			this.serverId = serverId;
			this.topicFactoryItem = topicFactoryItem;
			this.queueFactoryItem = queueFactoryItem;
		}

		String getServerId() {
			return serverId;
		}

		IFactoryItem getTopicFactoryItem() {
			return topicFactoryItem;
		}

		IFactoryItem getQueueFactoryItem() {
			return queueFactoryItem;
		}
	}


	private final IServiceProvider serviceProvider;

	private final ServerContext context;

	private final String destinationJndiName;

	private final MessageListener messageListener;

	private final String messageSelector;

	private final int acknowledgeMode;

	private final Object monitor = new Object();

	/**
	 * Servers that are up but unused, keyed by server id.
	 */
	private final Map<String, ReservedEntry> reservedFactoryItems = new HashMap<>();

	/**
	 * Failover preference order. It may hold ids that have no reserve entry.
	 */
	private final LinkedList<String> orderedServerIds = new LinkedList<>();

	private volatile int state = WAITING_FOR_CONNECTION;

	// ONLY ONE CONSUMER
	private ConsumerWrapper consumer = null;
	private ReservedEntry currEntry;


	public LocalSimpleMessageConsumer(IServiceProvider serviceProvider, ServerContext serverContext, String destinationJndiName, MessageListener messageListener, String messageSelector, int acknowledgeMode) {

		this.serviceProvider = serviceProvider;
		this.context = serverContext;
		this.destinationJndiName = destinationJndiName;
		this.messageListener = messageListener;
		this.messageSelector = messageSelector;
		this.acknowledgeMode = acknowledgeMode;

	}


	// ------------------------------
	// IMPLEMENTATION OF INTERFACE
	// ------------------------------


	@Override
	public void onConnectionClosed(String serverId) {

		ReservedEntry reservedItem = null;
		ConsumerWrapper cw;

		synchronized (monitor) {

			if (serverId == null) {

				state = FINISHED;
				reservedFactoryItems.clear();

			} else if ((state != ACTIVE) || (!consumer.getServerId().equals(serverId))) {

				// A server that closes while not in use can no longer serve as a reserve.
				reservedFactoryItems.remove(serverId);
				return;

			} else {

				state = WAITING_FOR_CONNECTION;

				// Walks the order until a reserve is found, then moves every checked id to the
				// back. Example: order [A, B, C] with only B reserved takes B, and the order
				// becomes [C, A, B].
				if (!orderedServerIds.isEmpty() && !reservedFactoryItems.isEmpty()) {

					String nextServerId;
					LinkedList<String> checkedServerIds = new LinkedList<>();

					for (Iterator<String> it = orderedServerIds.iterator(); (it.hasNext() && (reservedItem == null));) {
						nextServerId = it.next();
						checkedServerIds.addLast(nextServerId);
						reservedItem = reservedFactoryItems.remove(nextServerId);
					}

					orderedServerIds.removeAll(checkedServerIds);
					orderedServerIds.addAll(checkedServerIds);

				}

			}

			// The old consumer is closed outside the lock.
			cw = consumer;
			consumer = null;
			currEntry = null;

		}

		if (cw != null) {
			cw.close();
		}

		// State is read after unlocking. The switch is skipped if another establish has already
		// made the consumer ACTIVE.
		if ((state == WAITING_FOR_CONNECTION) && (reservedItem != null)) {

			try {

				onConnectionEstablished(reservedItem.getServerId(), reservedItem.getTopicFactoryItem(), reservedItem.getQueueFactoryItem());

			} catch (Exception ex) {

				// The failure is reported against the reserve's server. The consumer stays
				// WAITING_FOR_CONNECTION until the next establish call.
				if (serviceProvider != null) {
					serviceProvider.reportServerFailure(reservedItem.getServerId());
				}

			}

		}

	}


	@Override
	public void onConnectionEstablished(String serverId, IFactoryItem topicFactoryItem, IFactoryItem queueFactoryItem) throws JMSException, NamingException {

		if (state == FINISHED) {
			return;
		}

		Destination destination = (Destination) context.getObject(destinationJndiName, serverId);

		synchronized (monitor) {

			if (state == WAITING_FOR_CONNECTION) {

				try {
					consumer = topicFactoryItem.createConsumer(destination, acknowledgeMode, messageListener, messageSelector);
				} catch (InvalidDestinationException ex) {
					consumer = queueFactoryItem.createConsumer(destination, acknowledgeMode, messageListener, messageSelector);
				}
				state = ACTIVE;
				// Kept so resetServerIds can put the current server back into the reserves.
				currEntry = new ReservedEntry(serverId, topicFactoryItem, queueFactoryItem);

			} else if ((state == ACTIVE) && (!consumer.getServerId().equals(serverId))) {

				// Another server came up while ACTIVE, so it is kept as a reserve. An id already
				// in the order keeps its position.
				reservedFactoryItems.put(serverId, new ReservedEntry(serverId, topicFactoryItem, queueFactoryItem));

				if (!orderedServerIds.contains(serverId)) {
					orderedServerIds.addLast(serverId);
				}

			}

		}

	}


	/**
	 * Replaces the preference order. If the active server is not first, it is reserved and closed
	 * locally, so the first reserved server in the new order takes over. Example: new order [A, B]
	 * while on B switches to A if A is reserved, otherwise back to B.
	 */
	public void resetServerIds(List<String> newOrderedServerIds) {

		String restartServerConnection = null;

		synchronized (monitor) {

			orderedServerIds.clear();
			orderedServerIds.addAll(newOrderedServerIds);

			if ((state == ACTIVE) && !orderedServerIds.isEmpty()) {

				// The active server already leads, so it is moved to the back, just as a failover
				// would do.
				if (orderedServerIds.getFirst().equals(consumer.getServerId())) {

					String first = orderedServerIds.removeFirst();
					orderedServerIds.addLast(first);

				} else {

					restartServerConnection = consumer.getServerId();
					reservedFactoryItems.put(restartServerConnection, currEntry);

				}

			}

		}

		if (restartServerConnection != null) {
			// Called outside the lock, because onConnectionClosed takes the monitor itself and may
			// reconnect.
			onConnectionClosed(restartServerConnection);
		}

	}


	// ----- MESSAGE CONSUMER METHODS ----


	@Override
	public Message receive(long timeout) throws JMSException {

		// Only the wrapper lookup is locked. receive blocks outside the monitor, so closes and
		// reconnects are not held up.
		Message message = getConsumerWrapper().getConsumer().receive(timeout);

		return message;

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


	private ConsumerWrapper getConsumerWrapper() throws JMSException {

		synchronized (monitor) {

			if (state == FINISHED) {
				throw new JMSException("Consumer has been already finished.");
			}

			if (state == WAITING_FOR_CONNECTION) {
				throw new JMSException("Consumer is reconnecting. Try later.");
			}

			if (consumer == null) {
				throw new JMSException("WARNING. Invalid consumer state=" + state + ", JMS producer=null");
			}

			return consumer;

		}

	}


	// ------------------------------
	// DEBUG METHODS
	// ------------------------------


	@Override
	public String toString() {

		return "SimpleConsumer (destinationJndiName=" + destinationJndiName + ", messageSelector=" + messageSelector + ", acknowledgeMode=" + acknowledgeMode + ")";

	}


}
