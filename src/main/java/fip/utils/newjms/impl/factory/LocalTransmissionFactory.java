/*
 * Connects to the JMS host of one server and hands out consumers and producers that recover after
 * the connection fails. start calls restart, which looks up the topic and queue connection
 * factories through the shared ServerContext, opens a factory item for each and asks the daemon
 * ServiceThread to reconnect every registered client. A JMS exception listener closes both items
 * and retries restart until it succeeds or the factory is stopped. Each client connects when it is
 * created and is then registered with the service thread; its close method unregisters it. stop
 * marks the factory finished, and after that start and every get method throw JMSException.
 */
package fip.utils.newjms.impl.factory;

import fip.utils.core.jndi.JNDIEnvironmentProps;
import fip.utils.newjms.IMessageConsumer;
import fip.utils.newjms.IMessageConsumerFactory;
import fip.utils.newjms.IMessageProducer;
import fip.utils.newjms.IMessageProducerFactory;
import fip.utils.newjms.impl.IJMSConstants;
import fip.utils.newjms.impl.IRecoverable;
import fip.utils.newjms.impl.ServerContext;
import fip.utils.newjms.impl.factoryitem.IFactoryItem;
import fip.utils.newjms.impl.factoryitem.QueueFactoryItem;
import fip.utils.newjms.impl.factoryitem.TopicFactoryItem;
import fip.utils.newjms.impl.transmission.CommonMessageProducer;
import fip.utils.newjms.impl.transmission.LocalSimpleMessageConsumer;
import fip.utils.newjms.impl.wrappers.DisposableExceptionListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Local (work with only one server) transmission factory. It connects to the JMS host of the server given by
 * {@link #serverId} and reconnects all created consumers and producers after a connection failure, so the clients
 * themselves need no reconnecting logic.
 */
public final class LocalTransmissionFactory implements IMessageConsumerFactory, IMessageProducerFactory {

	/**
	 * Reconnect attempts count for one recoverable object (IConsumer for example)
	 */
	private static final int RECONNECT_ATTEMPTS = 2;

	/**
	 * Both constants hold the same name and get the same server id appended, so the topic and
	 * queue connection factories resolve to one JNDI name.
	 */
	private static final String TOPIC_CONN_FACTORY_JNDI = "weblogic.fip.jms.ServerConnectionFactory";
	private static final String QUEUE_CONN_FACTORY_JNDI = "weblogic.fip.jms.ServerConnectionFactory";

	private static final Logger logger = LoggerFactory.getLogger(IJMSConstants.LOG_NAME);

	/**
	 * ServerId to which this {@link LocalTransmissionFactory} was build for.
	 */
	private final String serverId;

	/**
	 * {@link ServerContext} instance based on the given JNDI environment. One instance for all created consumers
	 * and producers
	 */
	private final ServerContext serverContext;

	/**
	 * Instance of service thread based on {@link ServiceThread} class. For reconnecting functionality.
	 */
	private final ServiceThread serviceThread;

	/**
	 * Replaced on every restart and read by the service thread and the exception listener, which
	 * is why it is volatile.
	 */
	private volatile IFactoryItem topicFactoryItem;

	private volatile IFactoryItem queueFactoryItem;

	/**
	 * Once set by stop it is never reset. It ends the listener's restart loop and makes
	 * checkFinished throw.
	 */
	private volatile boolean isFinished = false;

	/**
	 * A new listener is created on each restart, so each pair of factory items gets its own
	 * listener.
	 */
	private ExceptionListener exceptionListener;

	public LocalTransmissionFactory(JNDIEnvironmentProps envProps, String serverId) {

		this.serverId = serverId;

		this.serviceThread = new ServiceThread();
		this.serverContext = new ServerContext(envProps);
		// The thread waits until reconnectAll is called, so nothing is reconnected before the
		// first restart.
		this.serviceThread.start();

		
		logger.debug("Created local JMS transmission factory, {}", this);
	}

	public void restart() throws JMSException, NamingException {
		// Drops any existing JNDI context so the lookups below run against a newly created one.
		serverContext.cleanup();

		exceptionListener = new ExceptionListener(serverId);

		// create topic connection factory item
		TopicConnectionFactory topicConnectionFactory = (TopicConnectionFactory) serverContext
				.getObject(TOPIC_CONN_FACTORY_JNDI, this.serverId);
		topicFactoryItem = new TopicFactoryItem(this.serverId);
		topicFactoryItem.start(topicConnectionFactory, exceptionListener);

		// create queue connection factory item
		try {
			// If the queue side fails, the already started topic item is closed and the exception
			// is rethrown, so no half-open pair is left running.
			QueueConnectionFactory queueConnectionFactory = (QueueConnectionFactory) serverContext.getObject(
					QUEUE_CONN_FACTORY_JNDI, this.serverId);
			queueFactoryItem = new QueueFactoryItem(this.serverId);
			queueFactoryItem.start(queueConnectionFactory, exceptionListener);
		} catch (JMSException | NamingException | RuntimeException e) {
			topicFactoryItem.close();
			throw e;
		}

		// Queues every client registered so far for the service thread. On the first start this
		// set is empty, because clients register only after they are created.
		serviceThread.reconnectAll();
		
		logger.debug("Local JMS transmission factory successfully (Re-)started.");
	}

	@Override
	public void start() throws JMSException {
		// The NamingException is wrapped into a JMSException with the original as its cause, to
		// match the interface's exception type.
		checkFinished();
		try {
			restart();
		} catch (NamingException e) {
			JMSException jmsException = new JMSException("Can't start local JMS transmission factory: " + e.getMessage());
			jmsException.initCause(e);
			throw jmsException;
		}
	}

	@Override
	public void stop() {
		// The flag is set before the items close, so a restart loop running in the exception
		// listener stops retrying and checkFinished rejects new clients.
		isFinished = true;
		if (topicFactoryItem != null) {
			topicFactoryItem.close();
		}
		if (queueFactoryItem != null) {
			queueFactoryItem.close();
		}
		serviceThread.finish();
		serverContext.cleanup();
		logger.debug("Local JMS transmission factory stopped, {}", this);
	}

	/**
	 * Unified check for current factory isn't finished. Use at BEGIN of all factory methods
	 * 
	 * @throws JMSException
	 */
	private void checkFinished() throws JMSException {
		if (isFinished) {
			throw new JMSException("Local JMS transmission factory has been already stopped.");
		}
	}

	@Override
	public IMessageConsumer getTopicSubscriber(String destinationJNDIName, MessageListener messageListener,
			String messageSelector) throws JMSException, NamingException {
		checkFinished();
		// The anonymous subclass unregisters the consumer from the service thread before closing
		// it, so a closed consumer is not reconnected later.
		LocalSimpleMessageConsumer consumer = new LocalSimpleMessageConsumer(null, serverContext, destinationJNDIName,
				messageListener, messageSelector, Session.AUTO_ACKNOWLEDGE) {

			@Override
			public void close() {
				LocalTransmissionFactory.this.serviceThread.removeClient(this);
				super.close();
			};
		};
		// The consumer connects at once with the current factory items. If that throws, it is
		// never registered with the service thread.
		consumer.onConnectionEstablished(serverId, topicFactoryItem, queueFactoryItem);
		serviceThread.addClient(consumer);
		return consumer;
	}

	@Override
	public IMessageConsumer getReliableTopicSubscriber(String destinationJNDIName, MessageListener messageListener,
			String messageSelector) throws JMSException, NamingException {
		// The reliable variant is the same as the plain subscriber: the only recovery it gets is
		// the service thread's reconnect.
		return getTopicSubscriber(destinationJNDIName, messageListener, messageSelector);
	}

	@Override
	public IMessageConsumer getQueueReceiver(String destinationJNDIName, MessageListener messageListener,
			String messageSelector) throws JMSException, NamingException {
		checkFinished();
		LocalSimpleMessageConsumer consumer = new LocalSimpleMessageConsumer(null, serverContext, destinationJNDIName, messageListener, messageSelector,
				Session.AUTO_ACKNOWLEDGE) {
			@Override
			public void close() {
				LocalTransmissionFactory.this.serviceThread.removeClient(this);
				super.close();				
			};
		};
		consumer.onConnectionEstablished(serverId, topicFactoryItem, queueFactoryItem);
		serviceThread.addClient(consumer);
		return consumer;
	}

	@Override
	public IMessageConsumer getReliableQueueReceiver(String destinationJNDIName, MessageListener messageListener,
			String messageSelector) throws JMSException, NamingException {
		return getQueueReceiver(destinationJNDIName, messageListener, messageSelector);
	}

	@Override
	public IMessageProducer getMessageProducer(String destinationJNDIName) throws JMSException, NamingException {
		checkFinished();
		CommonMessageProducer producer = new CommonMessageProducer(serverContext, destinationJNDIName,
				Session.AUTO_ACKNOWLEDGE) {
			@Override
			public void close() {
				LocalTransmissionFactory.this.serviceThread.removeClient(this);
				super.close();				
			};
		};
		// Same pattern as the consumers: connect first, register afterwards, and unregister on
		// close.
		producer.onConnectionEstablished(serverId, topicFactoryItem, queueFactoryItem);
		serviceThread.addClient(producer);
		return producer;
	}

	@Override
	public IMessageProducer getTopicPublisher(String destinationJNDIName) throws JMSException, NamingException {
		return getMessageProducer(destinationJNDIName);
	}

	@Override
	public IMessageProducer getQueueSender(String destinationJNDIName) throws JMSException, NamingException {
		return getMessageProducer(destinationJNDIName);
	}

	/**
	 * Common functionality core for re-trying making several attempts to
	 * <code>onConnectionEstablished</code> for several IRecoverable objects. This method also have common error
	 * handling logic.
	 * 
	 * @param clients
	 * @param topicFactoryItem
	 * @param queueFactoryItem
	 */
	private void reconnectImpl(List<IRecoverable> clients, IFactoryItem topicFactoryItem,
			IFactoryItem queueFactoryItem) {

		// With RECONNECT_ATTEMPTS = 2, a client that fails twice is logged as "1 attempt" and "2
		// attempt" and stays disconnected until the next restart queues it again.
		for (IRecoverable client : clients) {

			// fix that connection to specified server was closed for this client
			client.onConnectionClosed(serverId);

			// These parameters shadow the fields and hold the snapshot taken when the pass began.
			// Breaking here skips the remaining clients, which were already removed from the
			// pending set, and the next restart re-adds them through reconnectAll.
			if (topicFactoryItem.isClosed() || queueFactoryItem.isClosed()) {
				// the factory items were closed meanwhile; the next restart schedules a new reconnect
				break;
			}

			for (int i = 0; i < RECONNECT_ATTEMPTS; i++) {
				try {
					client.onConnectionEstablished(serverId, topicFactoryItem, queueFactoryItem);
					break;
				} catch (Throwable ex) {
					// Throwable is caught so that one client's failure, even an Error, cannot end
					// the service thread or skip the other clients.
					logger.error("An error has occurred ({} attempt) for recovering JMS consumer, serverId={}, consumer={}",
										i + 1, serverId, client, ex);
				}
			}

		}

	}

	private class ExceptionListener extends DisposableExceptionListener {

		public ExceptionListener(String serverId) {
			super(serverId);
		}

		@Override
		public void onExceptionImpl(JMSException ex) {
			// Both items are closed first; restart is then retried with no pause between attempts.
			if (LocalTransmissionFactory.this.topicFactoryItem != null) {
				LocalTransmissionFactory.this.topicFactoryItem.close();
			}

			if (LocalTransmissionFactory.this.queueFactoryItem != null) {
				LocalTransmissionFactory.this.queueFactoryItem.close();
			}

			while (!LocalTransmissionFactory.this.isFinished) {
				try {
					LocalTransmissionFactory.this.restart();
					break;
				} catch (Exception e) {					
					logger.error("Can't restart local JMS transmission factory.", e);					
				}
			}
			if (LocalTransmissionFactory.this.isFinished) {
				// the factory was stopped while it restarted: close what the restart opened
				LocalTransmissionFactory.this.stop();
			}

		}
	}

	/**
	 * Service thread and container that stores all created clients for this Transmission factory.
	 */
	private class ServiceThread extends Thread {

		/**
		 * This set also serves as the monitor that guards both sets and carries the wait/notify
		 * signalling.
		 */
		private final Set<IRecoverable> allClients = new HashSet<IRecoverable>();

		/**
		 * As a set, it reconnects a client queued several times before a pass only once.
		 */
		private final Set<IRecoverable> clientsToReconnect = new HashSet<IRecoverable>();
		private volatile boolean isThreadFinished = false;

		ServiceThread() {
			// As a daemon thread it does not keep the JVM running.
			setDaemon(true);
		}

		public void addClient(IRecoverable client) {
			synchronized (allClients) {
				allClients.add(client);
			}

		}

		public void removeClient(IRecoverable client) {
			synchronized (allClients) {
				allClients.remove(client);
				// The client is also dropped from the pending set, so a queued but closed client
				// is skipped in the next pass.
				clientsToReconnect.remove(client);
			}

		}

		public void reconnectAll() {
			synchronized (allClients) {
				clientsToReconnect.addAll(allClients);
				allClients.notify();
			}
		}

		@Override
		public void run() {

			List<IRecoverable> localClients = new ArrayList<IRecoverable>();

			while (!isThreadFinished) {
				synchronized (allClients) {
					// Waiting in a loop handles spurious wakeups and interrupts, since the
					// condition is checked again each time.
					while (clientsToReconnect.isEmpty() && !isThreadFinished) {
						try {
							allClients.wait();
						} catch (InterruptedException e) {
							// re-check on next loop
						}
					}
					// The pending clients are copied and cleared under the lock, so reconnectImpl
					// runs without holding it and addClient and removeClient are not blocked by
					// slow reconnects. A client closed during a pass may still be reconnected in
					// that pass.
					localClients.clear();
					localClients.addAll(clientsToReconnect);
					clientsToReconnect.clear();
				}
				// reconnect part
				reconnectImpl(localClients, topicFactoryItem, queueFactoryItem);
			}

		}

		/**
		 * reconnectAll wakes the waiting thread, which runs one last pass over all registered
		 * clients and then leaves its loop.
		 */
		void finish() {
			isThreadFinished = true;
			reconnectAll();
		}

	}

}
