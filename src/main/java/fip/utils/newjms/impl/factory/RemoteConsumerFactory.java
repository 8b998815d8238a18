/*
 * Keeps one JmsServerEntry per remote server and subscribes every consumer it creates on each open
 * entry. start() connects to all servers the service provider reports, in parallel on
 * executorService, and succeeds if at least one connection comes up; stop() closes the entries and
 * tells each registered consumer about each lost server. A consumer joins recoverables only after
 * initConsumer has subscribed it somewhere, and recoverables is the list that later
 * connection-established and connection-closed events are sent to. Server found, server lost and
 * load-balance callbacks from the service provider drive reconnects, disconnects and the order of
 * factoryItemList. The status field gates the whole lifecycle, and consumers can be created only
 * while it is ACTIVE.
 */
package fip.utils.newjms.impl.factory;

import com.calravik.common.concurrent.DynamicExecutorService;
import com.calravik.common.lang.JmxSystemProperty;
import com.calravik.common.concurrent.DaemonThreadFactory;
import com.calravik.connector.core.jms.JmsContext;
import com.calravik.connector.core.jms.JmsServerEntry;
import com.calravik.connector.core.jms.ReliableMessageConsumer;
import com.calravik.connector.core.jms.SimpleMessageConsumer;
import com.calravik.connector.core.jms.impl.DisposableExceptionListener;
import com.calravik.connector.core.jms.impl.IRecoverable;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import fip.utils.core.serviceholder.IServerEventsListener;
import fip.utils.core.serviceholder.IServiceProvider;
import fip.utils.newjms.IMessageConsumer;
import fip.utils.newjms.IMessageConsumerFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteConsumerFactory implements IMessageConsumerFactory
{
    /**
     * Threads for executorService, which runs connect, subscribe and server-event tasks;
     * CLOSING_THREAD_FACTORY feeds the single-thread closingService that is handed to entries and
     * consumers.
     */
    public static final DaemonThreadFactory THREAD_FACTORY = new DaemonThreadFactory("fip.jms.factory");
    public static final DaemonThreadFactory CLOSING_THREAD_FACTORY = new DaemonThreadFactory("fip.closing.jms.factory");
    /**
     * Upper bound for every wait in this class (start, initConsumer and the new-server watcher),
     * 20000 ms by default; it is re-read with getValue() at each wait instead of being cached.
     */
    public static final JmxSystemProperty<Long> RCF_TIMEOUT_MS =  JmxSystemProperty.get("fip.remoteConsumerFactory.timeout", 20000L);
    private static final Logger logger = LoggerFactory.getLogger(RemoteConsumerFactory.class);
    /**
     * JNDI name used by the two-argument constructor.
     */
    private final static String TOPIC_CONN_FACTORY_JNDI = "weblogic.fip.jms.TopicConnectionFactory";
    private final String jmsFactoryJNDIName;
    private final JmsContext context;
    /**
     * factoryItems gives lookup by server id and factoryItemList holds the same entries in order;
     * both are changed together and only while holding the factoryItems monitor, which guards the
     * list as well.
     */
    private final Map<String, JmsServerEntry> factoryItems = new HashMap<>();
    /**
     * Entries are appended when created and moved to the end by load-balance changes, and
     * initConsumer submits its subscriptions in this order.
     */
    private final LinkedList<JmsServerEntry> factoryItemList = new LinkedList<>();
    /**
     * Consumers that passed initConsumer, guarded by their own monitor; it is copied to an array
     * before any callback runs, so a consumer can remove itself in close() while a broadcast is in
     * progress.
     */
    private final List<IRecoverable> recoverables = new ArrayList<>();
    private final IServiceProvider serviceProvider;
    private final IServerEventsListener serverEventsListener = new AddRemoveServerListener();
    /**
     * Lifecycle CLOSED -> ACTIVATING -> ACTIVE -> CLOSING -> CLOSED, moved with compareAndSet so
     * that only one start or stop proceeds at a time.
     */
    private final AtomicReference<State> status = new AtomicReference<>(State.CLOSED);
    /**
     * Wall-clock time of the last message seen by any ForwardMessageListener; 0 until the first
     * message.
     */
    private final AtomicLong lastJmsMessageTimestamp = new AtomicLong();
    private final IServiceProvider.LoadBalanceStrategyListener loadBalanceListener = new LoadBalanceListenerImpl();
    /**
     * Created anew in each start() and shut down by stop() or a failed start; volatile so threads
     * other than the starting one see the current instances.
     */
    private volatile ListeningExecutorService closingService;
    private volatile ListeningExecutorService executorService;

    public RemoteConsumerFactory(JmsContext jmsContext, IServiceProvider serviceProvider, String jmsFactoryJNDIName)
    {
        this.context = Preconditions.checkNotNull(jmsContext, "jmsContext should not be null");
        this.serviceProvider = Preconditions.checkNotNull(serviceProvider, "serviceProvider should not be null");
        this.jmsFactoryJNDIName = Preconditions.checkNotNull(jmsFactoryJNDIName, "jmsFactoryJNDIName should not be null");
    }

    public RemoteConsumerFactory(JmsContext jmsContext, IServiceProvider serviceProvider)
    {
        this(jmsContext, serviceProvider, TOPIC_CONN_FACTORY_JNDI);
    }

    @Override
    public void start() throws JMSException
    {
        // Only a CLOSED factory starts; a concurrent second start() sees ACTIVATING and just logs
        // the warning in the else branch.
        if (status.compareAndSet(State.CLOSED, State.ACTIVATING))
        {
            closingService = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor(CLOSING_THREAD_FACTORY));
            executorService = MoreExecutors.listeningDecorator(new DynamicExecutorService(THREAD_FACTORY, 0, Integer.getInteger("fip.jms.RemoteConsumerFactory", 50)));
            //free all resources in case distributed start operation will be failed
            try
            {
                // Listeners are added before the server list is read, so a server announced during
                // start still reaches onNewServerFound; on failure the finally block removes them
                // again.
                serviceProvider.addServerEventsListener(serverEventsListener);
                serviceProvider.addLoadBalanceStrategyListener(loadBalanceListener);
                List<String> availableServerIds = serviceProvider.getAvailableServerIdList();
                logger.info("RemoteConsumerFactory.start(): available servers: {} {}", availableServerIds, serviceProvider.hashCode());
                // A null or empty list fails the start while still ACTIVATING, and the finally
                // block then moves to CLOSED and releases everything.
                if (availableServerIds == null || availableServerIds.isEmpty())
                {
                    throw new JMSException("No active servers.");
                }
                Map<String, ListenableFuture<Boolean>> isSubscribed = Maps.newHashMap();
                for (String serverId : availableServerIds)
                {
                    // One connect task per server, all running in parallel on executorService.
                    isSubscribed.put(serverId, futureConnect(serverId));
                }
                // successfulAsList does not fail when a connect fails: that server's slot becomes
                // null, and equalTo(true) treats it as not subscribed. Example: results [true,
                // null, false] give subscribed = true.
                ListenableFuture<List<Boolean>> listListenableFuture = Futures.successfulAsList(isSubscribed.values());
                boolean subscribed;

                long timeout = RCF_TIMEOUT_MS.getValue();
                try
                {
                    List<Boolean> iterable = listListenableFuture.get(timeout, TimeUnit.MILLISECONDS);
                    subscribed = Iterables.any(iterable, Predicates.equalTo(true));
                }
                catch (TimeoutException e)
                {
                    logger.error("Can't start, timeout elapsed(fip.remoteConsumerFactory.timeout={} ms)", timeout);
                    // On timeout the aggregate is cancelled and only connects that had already
                    // finished count toward the result.
                    subscribed = processSubscriptionException(isSubscribed, listListenableFuture);
                }
                catch (InterruptedException e)
                {
                    // Restores the interrupt flag so callers further up still see it.
                    Thread.currentThread().interrupt();
                    subscribed = processSubscriptionException(isSubscribed, listListenableFuture);
                }
                catch (ExecutionException e)
                {
                    logger.error("This shouldn't have happened!", e);
                    throw new IllegalStateException("Can't subscribe consumer to any JMS server.", e.getCause());
                }

                // Fails the start when no server connected or the state is no longer ACTIVATING;
                // setting CLOSED here is what lets the finally block clean up.
                if (!subscribed || !status.compareAndSet(State.ACTIVATING, State.ACTIVE))
                {
                    status.set(State.CLOSED);
                    throw new JMSException("Can't (re-)subscribe clients on any active server.");
                }

                logger.debug("started");
            }
            finally
            {
                // Cleanup runs on every failure path: an exception thrown while still ACTIVATING
                // is caught by the compareAndSet, and the explicit CLOSED set above by the second
                // test. After a successful start the state is ACTIVE and nothing is released.
                if (status.compareAndSet(State.ACTIVATING, State.CLOSED) || status.get() == State.CLOSED)
                {
                    serviceProvider.removeServerEventsListener(serverEventsListener); //need to decrement reference
                    serviceProvider.removeLoadBalanceStrategyListener(loadBalanceListener);
                    synchronized (factoryItems)
                    {
                        // Entries created by the connect tasks are closed and forgotten, including
                        // those that did connect.
                        for (JmsServerEntry jmsServerEntry : factoryItemList)
                        {
                            jmsServerEntry.close();
                        }
                        factoryItemList.clear();
                        factoryItems.clear();
                    }
                    executorService.shutdown();
                    closingService.shutdown();
                }
            }
        }
        else
        {
            logger.warn("Can start only from CLOSED state, but current state is {}.", status.get());
        }
    }

    @Override
    public void stop()
    {
        // Only an ACTIVE factory stops, and calls in any other state do nothing; the finally block
        // returns to CLOSED even if closing throws.
        if (status.compareAndSet(State.ACTIVE, State.CLOSING))
        {
            try
            {
                logger.debug("RemoteConsumerFactory.stop(): stop process initiated.");
                Iterable<JmsServerEntry> items;
                synchronized (factoryItems)
                {
                    // Entries are copied and the index cleared under the lock, then closed outside
                    // it, so factoryEntry and initConsumer are not blocked while connections shut
                    // down.
                    items = new ArrayList<>(factoryItemList);
                    factoryItemList.clear();
                    factoryItems.clear();
                }
                for (JmsServerEntry jmsServerEntry : items)
                {
                    String serverId = jmsServerEntry.getServerId();
                    // The entry's monitor serialises this close with a connect task or
                    // onServerLost for the same server, which hold the same monitor.
                    synchronized (jmsServerEntry)
                    {
                        jmsServerEntry.close();// synchronous, no more InitialContext will delivered from that
                        connectionLossImpl(serverId);
                    }
                }
                // Cleared only after every consumer has been told about every lost server, so a
                // restarted factory begins with no registered consumers.
                synchronized (recoverables)
                {
                    recoverables.clear();
                }
                serviceProvider.removeServerEventsListener(serverEventsListener); //need to decrement reference
                serviceProvider.removeLoadBalanceStrategyListener(loadBalanceListener);
                executorService.shutdown();
                closingService.shutdown();
            }
            finally
            {
                status.set(State.CLOSED);
            }
        }
    }

    /**
     * Returns the entry for serverId, creating it through the JmsContext and appending it to
     * factoryItemList on first use; check and insert share one lock, so two threads never create
     * two entries for one server. A created entry is not started here.
     */
    private JmsServerEntry factoryEntry(String serverId)
    {
        JmsServerEntry jmsServerEntry;
        synchronized (factoryItems)
        {
            jmsServerEntry = factoryItems.get(serverId);
            if (jmsServerEntry == null)
            {
                jmsServerEntry = context.create(serverId, jmsFactoryJNDIName, closingService);
                factoryItems.put(serverId, jmsServerEntry);
                factoryItemList.addLast(jmsServerEntry);
            }
        }
        return jmsServerEntry;
    }

    /**
     * Connects one server asynchronously. The future resolves to true once
     * jmsServerEntry.start(...) returns true and every registered consumer has been told about the
     * entry, to false when start returns false, and fails if start or a consumer throws; the
     * failure callback then reports the server to the service provider.
     */
    private ListenableFuture<Boolean> futureConnect(final String serverId)
    {
        ListenableFuture<Boolean> future = executorService.submit(new Callable<Boolean>()
        {
            @Override
            public Boolean call() throws NamingException, JMSException
            {
                JmsServerEntry jmsServerEntry = factoryEntry(serverId);
                // Holding the entry monitor through start and the consumer notifications keeps
                // stop() or onServerLost from closing the entry halfway.
                synchronized (jmsServerEntry)
                {
                    // Each start gets a fresh RemoteExceptionListener bound to this server id.
                    if (jmsServerEntry.start(new RemoteExceptionListener(serverId)))
                    {
                        connectionEstablishedImpl(jmsServerEntry);
                        return true;
                    }
                    return false;
                }
            }
        });

        Futures.addCallback(future, new FutureCallback<Boolean>()
        {
            public void onSuccess(Boolean result)
            {
                logger.debug("All consumers are (re-)subscribed over server {} {}", serverId, result);
            }

            public void onFailure(Throwable t)
            {
                logger.debug("Failed to (re-)subscribe listeners over server {}", serverId, t);
                serviceProvider.reportServerFailure(serverId);
            }
        });
        return future;
    }

    /**
     * Runs inside the entry's monitor from a connect task; a consumer that throws ends the loop,
     * so the consumers after it are not notified and the connect future fails.
     */
    private void connectionEstablishedImpl(JmsServerEntry jmsServerEntry) throws JMSException, NamingException
    {
        logger.info("RemoteConsumerFactory.onConnectionEstablished(): server id {}", jmsServerEntry.getServerId());
        IRecoverable[] clients;
        synchronized (recoverables)
        {
            clients = recoverables.toArray(new IRecoverable[recoverables.size()]);
        }
        for (IRecoverable recoverable : clients)
        {
            recoverable.onConnectionEstablished(jmsServerEntry);
        }
    }

    /**
     * Called from stop() and onServerLost(), in both cases while holding that server's entry
     * monitor.
     */
    private void connectionLossImpl(String serverId)
    {
        logger.info("RemoteConsumerFactory.connectionLossImpl() serverId: {}", serverId);
        IRecoverable[] clients;
        synchronized (recoverables)
        {
            clients = recoverables.toArray(new IRecoverable[recoverables.size()]);
        }
        for (IRecoverable recoverable : clients)
        {
            recoverable.onConnectionClosed(serverId); // may start separate recovery thread
        }
    }

    /**
     * Builds a consumer whose close() first drops it from recoverables, so later connect and loss
     * events skip it, and then closes it; its listener is wrapped to stamp
     * lastJmsMessageTimestamp. If initConsumer throws, the consumer is never registered.
     */
    @Override
    public IMessageConsumer getTopicSubscriber(String destinationJNDIName, MessageListener messageListener, String messageSelector) throws JMSException, NamingException
    {
        SimpleMessageConsumer consumer = new SimpleMessageConsumer(closingService, serviceProvider, destinationJNDIName, new ForwardMessageListener(messageListener), messageSelector)
        {
            @Override
            public void close()
            {
                synchronized (recoverables)
                {
                    recoverables.remove(this);
                }
                super.close();
            }
        };
        initConsumer(consumer);
        return consumer;
    }

    /**
     * Like getTopicSubscriber but with a ReliableMessageConsumer, which gets no serviceProvider
     * and is skipped by the resetServerIds step in onChange.
     */
    @Override
    public IMessageConsumer getReliableTopicSubscriber(String destinationJNDIName, MessageListener messageListener, String messageSelector) throws JMSException, NamingException
    {
        ReliableMessageConsumer consumer = new ReliableMessageConsumer(closingService, destinationJNDIName, new ForwardMessageListener(messageListener), messageSelector)
        {
            @Override
            public void close()
            {
                synchronized (recoverables)
                {
                    recoverables.remove(this);
                }
                super.close();
            }
        };
        initConsumer(consumer);
        return consumer;
    }

    /**
     * Subscribes a new consumer on every entry that is not closed, in parallel, and registers it
     * in recoverables only if at least one subscription returned true within the timeout;
     * otherwise the consumer gets onConnectionClosed(null) and a JMSException is thrown.
     */
    private void initConsumer(final IRecoverable consumer) throws JMSException
    {
        long time = System.currentTimeMillis();
        JmsServerEntry[] items;
        synchronized (factoryItems)
        {
            // The state check and the snapshot share the factoryItems lock, so stop() cannot clear
            // the list between them.
            if (status.get() != State.ACTIVE)//check before result set - case when we create reference on RemoteConsumer after stop it.
            {
                throw new JMSException("Factory is in closed or reconnecting mode.");
            }
            items = factoryItemList.toArray(new JmsServerEntry[factoryItemList.size()]);
        }

        long timeout = RCF_TIMEOUT_MS.getValue();
        Map<String, ListenableFuture<Boolean>> isSubscribed = Maps.newHashMap();
        for (final JmsServerEntry jmsServerEntry : items)
        {
            // Closed entries are skipped. If every entry is closed the map is empty,
            // successfulAsList yields an empty list, and the consumer is rejected below.
            if (!jmsServerEntry.isClosed())
            {
                isSubscribed.put(jmsServerEntry.getServerId(), executorService.submit(new Callable<Boolean>()
                {
                    @Override
                    public Boolean call() throws NamingException, JMSException
                    {
                        try
                        {
                            consumer.onConnectionEstablished(jmsServerEntry);
                        }
                        catch (JMSException | RuntimeException e)
                        {
                            // A failed subscription reports the server and rethrows, so
                            // successfulAsList records null for that server.
                            String serverId = jmsServerEntry.getServerId();
                            logger.debug("RemoteConsumerFactory.initConsumer(): failed to subscribe consumer={} to server={}", consumer, serverId, e);
                            serviceProvider.reportServerFailure(serverId);
                            throw e;
                        }
                        return true;
                    }
                }));
            }
        }
        ListenableFuture<List<Boolean>> listListenableFuture = Futures.successfulAsList(isSubscribed.values());
        boolean subscribed;
        try
        {
            List<Boolean> iterable = listListenableFuture.get(timeout, TimeUnit.MILLISECONDS);
            subscribed = Iterables.any(iterable, Predicates.equalTo(true));
        }
        catch (TimeoutException ex)
        {
            logger.error("RemoteConsumerFactory.createConsumer(): Timeout elapsed(fip.remoteConsumerFactory.timeout={} ms)", timeout, ex);
            subscribed = processSubscriptionException(isSubscribed, listListenableFuture);
            if (!subscribed)
            {
                consumer.onConnectionClosed(null);
            }
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            subscribed = processSubscriptionException(isSubscribed, listListenableFuture);
        }
        catch (ExecutionException e)
        {
            logger.error("This shouldn't have happened!", e);
            throw new IllegalStateException("Can't subscribe consumer to any JMS server.", e.getCause());
        }

        // Also reached after an interrupt in which nothing was subscribed.
        if (!subscribed)
        {
            consumer.onConnectionClosed(null);
            throw new JMSException("Can't subscribe consumer to any JMS server.");
        }

        synchronized (recoverables)
        {
            // Registered only after subscribing, and from now on the consumer receives every
            // connect and loss broadcast.
            recoverables.add(consumer);
        }
        logger.debug("initConsumer {} in {} ms", consumer, (System.currentTimeMillis() - time));
    }

    @Override
    public IMessageConsumer getQueueReceiver(String destinationJNDIName, MessageListener messageListener, String messageSelector) throws JMSException, NamingException
    {
        SimpleMessageConsumer consumer = new SimpleMessageConsumer(closingService, serviceProvider, destinationJNDIName, new ForwardMessageListener(messageListener), messageSelector)
        {
            @Override
            public void close()
            {
                synchronized (recoverables)
                {
                    recoverables.remove(this);
                }
                super.close();
            }
        };
        initConsumer(consumer);
        return consumer;
    }

    @Override
    public IMessageConsumer getReliableQueueReceiver(String destinationJNDIName, MessageListener messageListener, String messageSelector) throws JMSException, NamingException
    {
        ReliableMessageConsumer consumer = new ReliableMessageConsumer(closingService, destinationJNDIName, new ForwardMessageListener(messageListener), messageSelector)
        {
            @Override
            public void close()
            {
                synchronized (recoverables)
                {
                    recoverables.remove(this);
                }
                super.close();
            }
        };
        initConsumer(consumer);
        return consumer;
    }

    /**
     * 0 until a consumer created by this factory has received a message.
     */
    public long getLastJmsMessageTimestamp()
    {
        return lastJmsMessageTimestamp.get();
    }

    /**
     * Salvages a timed-out or interrupted wait: cancelling the aggregate with interruption also
     * cancels its unfinished input futures, each cancelled server is reported as failed, and
     * finished futures count toward the result. Example: A done with true, B still running and C
     * failed give B reported, C ignored and a result of true.
     */
    private boolean processSubscriptionException(Map<String, ListenableFuture<Boolean>> isSubscribed, ListenableFuture<List<Boolean>> listListenableFuture)
    {
        boolean subscribed = false;
        listListenableFuture.cancel(true); // all processing will be interrupted next time
        for (Map.Entry<String, ListenableFuture<Boolean>> entry : isSubscribed.entrySet())
        {
            ListenableFuture<Boolean> future = entry.getValue();
            if (future.isCancelled())
            {
                serviceProvider.reportServerFailure(entry.getKey());
            }
            else if (future.isDone())
            {
                try
                {
                    // Once subscribed is true the remaining futures are not read; getUnchecked
                    // throws for a failed future, which the catch below swallows.
                    subscribed = subscribed || Futures.getUnchecked(future);
                }
                catch (RuntimeException ignored) // subscription failed
                {
                }
            }
        }
        return subscribed;
    }

    enum State
    {
        ACTIVE, ACTIVATING, CLOSING, CLOSED;
    }

    /**
     * Records the receipt time before delegating; exceptions from the delegate are not caught
     * here.
     */
    private class ForwardMessageListener implements MessageListener
    {
        private final MessageListener messageListener;

        private ForwardMessageListener(MessageListener messageListener)
        {
            this.messageListener = messageListener;
        }

        @Override
        public void onMessage(Message message)
        {
            lastJmsMessageTimestamp.set(System.currentTimeMillis());
            messageListener.onMessage(message);
        }
    }

    /**
     * Exception listener passed to JmsServerEntry.start for one server; each connection error
     * becomes a failure report for the server id held by the superclass.
     */
    private class RemoteExceptionListener extends DisposableExceptionListener
    {
        RemoteExceptionListener(String serverId)
        {
            super(serverId);
        }

        @Override
        public void onExceptionImpl(JMSException ex)
        {
            logger.info("RemoteConsumerFactory.onException(): Received error from connection with server {}", serverId, ex);
            serviceProvider.reportServerFailure(serverId);
        }
    }

    /**
     * Receives server events from the service provider and pushes the work onto executorService
     * instead of doing it on the caller's thread.
     */
    private class AddRemoveServerListener implements IServerEventsListener
    {
        @Override
        public void onNewServerFound(String serverId)
        {
            // The connect and its watcher both go to executorService, so the watcher occupies a
            // pool thread for up to the timeout.
            final ListenableFuture<Boolean> futureConnect = futureConnect(serverId);
            executorService.submit(new Callable<Void>()
            {
                @Override
                public Void call()
                {
                    Long timeout = RCF_TIMEOUT_MS.getValue();
                    try
                    {
                        //new found server as normal, available in any moment. In case of neither will get stuck here, it will be detected by ServiceProvider
                        futureConnect.get(timeout, TimeUnit.MILLISECONDS);
                    }
                    catch (InterruptedException ignore)
                    {
                        Thread.currentThread().interrupt();
                        onFailure();
                    }
                    catch (ExecutionException e)
                    {
                        //javadoc: Throws:ExecutionException - if an exception has already been thrown in futureConnect by the future's computation
                        //it means that connection to new server is already handled.
                    }
                    catch (TimeoutException ignore)
                    {
                        logger.error("Can't connect to new found server, timeout elapsed(fip.remoteConsumerFactory.timeout={} ms)", timeout);
                        onFailure();
                    }
                    return null;
                }

                // Running processSubscriptionException on a single-server map cancels this connect
                // through successfulAsList and reports the server as failed, unless the connect
                // has already finished.
                private void onFailure()
                {
                    processSubscriptionException(Collections.singletonMap(serverId, futureConnect), Futures.successfulAsList(futureConnect));
                }
            });
        }

        @Override
        public void onServerLost(final String serverId)
        {
            executorService.submit(new Runnable()
            {
                @Override
                public void run()
                {
                    // factoryEntry creates an entry if this server was never seen; consumers hear
                    // of the loss only when close() returns true, so an entry already closed
                    // elsewhere is not announced again here.
                    JmsServerEntry jmsServerEntry = factoryEntry(serverId);
                    synchronized (jmsServerEntry)
                    {
                        if (jmsServerEntry.close()) //could be closed by SP.reportServerFailure session!
                        {
                            connectionLossImpl(serverId);
                        }
                    }
                }
            });
        }
    }

    private class LoadBalanceListenerImpl implements IServiceProvider.LoadBalanceStrategyListener
    {
        @Override
        public void onChange()
        {
            List<String> availableServerNames = serviceProvider.getAvailableServerIdList();
            if (availableServerNames == null || availableServerNames.isEmpty())
            {
                logger.warn("will not change server order as no servers are available");
                return;
            }

            synchronized (factoryItems)
            {
                for (String serverId : availableServerNames)
                {
                    JmsServerEntry jmsServerEntry = factoryItems.get(serverId);
                    if (jmsServerEntry != null)
                    {
                        factoryItemList.remove(jmsServerEntry);
                        factoryItemList.addLast(jmsServerEntry);
                    }
                    else
                    {
                        jmsServerEntry = context.create(serverId, jmsFactoryJNDIName, closingService);
                        factoryItems.put(serverId, jmsServerEntry);
                        factoryItemList.addLast(jmsServerEntry);
                    }
                }
            }

            IRecoverable[] clients;
            synchronized (recoverables)
            {
                clients = recoverables.toArray(new IRecoverable[recoverables.size()]);
            }
            for (IRecoverable recoverable : clients)
            {
                // Only SimpleMessageConsumer instances receive the new server order; other
                // consumers are left unchanged.
                if (recoverable instanceof SimpleMessageConsumer)
                {
                    ((SimpleMessageConsumer) recoverable).resetServerIds(availableServerNames);
                }
            }

        }
    }
}
