/*
 * Consumes one JMS destination through exactly one server at a time and keeps the other connected
 * servers as standbys for failover. A connecting server moves the state from
 * WAITING_FOR_CONNECTION through ACTIVATING to ACTIVE. Losing the active server, or preferring a
 * better one, moves it through CLOSING_CONNECTION back to WAITING_FOR_CONNECTION, and close moves
 * any state to FINISHED. Servers that connect while another is active go into
 * reservedFactoryItems, and orderedServerIds sets the order in which reInitConsumer picks the next
 * one. State changes use compare-and-set so concurrent connection callbacks cannot activate two
 * servers.
 */
package com.calravik.connector.core.jms;

import com.calravik.common.concurrent.DaemonThreadFactory;
import com.calravik.connector.core.jms.impl.ConsumerWrapper;
import com.calravik.connector.core.jms.impl.IRecoverable;
import com.google.common.base.Preconditions;

import fip.utils.core.serviceholder.IServiceProvider;
import fip.utils.newjms.IMessageConsumer;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleMessageConsumer implements IMessageConsumer, IRecoverable {

    private static final Logger logger = LoggerFactory.getLogger(SimpleMessageConsumer.class);
    private final ExecutorService closingExecutorService;
    private final IServiceProvider serviceProvider;
    private final String destinationJndiName;
    private final MessageListener messageListener;
    private final String messageSelector;
    /**
     * Only the caller whose compare-and-set wins may open or close the consumer; other callers
     * treat the server as a standby or do nothing.
     */
    private final AtomicReference<State> state = new AtomicReference<>(State.WAITING_FOR_CONNECTION);
    /**
     * Id of the server the consumer currently reads from, or null while none is active.
     */
    private final AtomicReference<String> activeServerIdRef = new AtomicReference<>();
    private final Object monitor = new Object();
    /**
     * Preference order of server ids, guarded by monitor; findFirstReserved rotates it and
     * resetServerIds replaces it.
     */
    private final LinkedList<String> orderedServerIds = new LinkedList<>();
    /**
     * Connected servers not in use, keyed by server id; an entry leaves when it is picked for
     * failover or its connection closes.
     */
    private final ConcurrentMap<String, JmsServerEntry> reservedFactoryItems = new ConcurrentHashMap<>();

    /**
     * Null while waiting, while activating before creation completes, and after the consumer was
     * closed; receive rejects that case.
     */
    private volatile ConsumerWrapper consumer;
    private volatile JmsServerEntry currEntry;


    public SimpleMessageConsumer(ExecutorService closingExecutorService, IServiceProvider serviceProvider, String destinationJndiName,
                                 MessageListener messageListener, String messageSelector) {
        this.consumer = null;
        this.closingExecutorService = closingExecutorService;
        this.serviceProvider = serviceProvider;
        this.destinationJndiName = destinationJndiName;
        this.messageListener = messageListener;
        this.messageSelector = messageSelector;
    }

    @Override
    public void onConnectionClosed(String serverId) {
        if (State.FINISHED != state.get()) {
            if (serverId == null) {
                // While another thread is mid-transition, waits for ACTIVE or
                // WAITING_FOR_CONNECTION and swaps it to FINISHED, polling every
                // fip.jms.collision.timeout ms (500 by default). An interrupt ends the wait early
                // and leaves the thread's interrupt flag set.
                if (state.get() == State.ACTIVATING || state.get() == State.CLOSING_CONNECTION) {
                    for (;;) {
                        if (state.get() == State.FINISHED) {
                            break;
                        }
                        if (state.compareAndSet(State.ACTIVE, State.FINISHED)) {
                            break;
                        }
                        if (state.compareAndSet(State.WAITING_FOR_CONNECTION, State.FINISHED)) {
                            break;
                        }
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        try {
                            logger.info("SimpleMessageConsumer onConnectionClosed waiting for stable state.: " +
                                    " currState={}", state);
                            TimeUnit.MILLISECONDS.sleep(Long.getLong("fip.jms.collision.timeout", 500));
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                // FINISHED is set unconditionally, so even after an interrupted wait later
                // establishments are ignored; standbys are dropped before the consumer is closed.
                state.set(State.FINISHED);
                reservedFactoryItems.clear();
                activeServerIdRef.set(null);
                closeConsumer();
                logger.info("SimpleMessageConsumer{} closeAll", activeServerIdRef.get());
            } else {
                final State locState = state.get();
                // Only losing the active server while ACTIVE triggers failover; losing any other
                // server, or the active one in another state, just drops it from the standbys.
                if (serverId.equals(activeServerIdRef.get()) && locState == State.ACTIVE) {
                    // The compare-and-set lets only one caller start a failover when several close
                    // events race.
                    if (state.compareAndSet(State.ACTIVE, State.CLOSING_CONNECTION)) {
                        closeConsumer();
                        state.set(State.WAITING_FOR_CONNECTION);
                        // Reconnection runs on a fresh one-shot daemon thread so the close
                        // callback returns at once; the state check skips it if another server was
                        // activated meanwhile.
                        ExecutorService executorService = Executors.newSingleThreadExecutor(
                                new DaemonThreadFactory("Reinitialization " + destinationJndiName + " consumer"));
                        executorService.execute(new Runnable() {
                            @Override
                            public void run() {
                                if (state.get() == State.WAITING_FOR_CONNECTION) {
                                    reInitConsumer();
                                }
                            }
                        });
                        // shutdown lets the submitted task run to completion and then ends the
                        // thread.
                        executorService.shutdown();
                    } else {
                        logger.info("SimpleMessageConsumer{}, do nothing, serverId={} state={} ", activeServerIdRef.get(), serverId,
                                locState);
                    }
                } else {
                    //unattached reserved
                    reservedFactoryItems.remove(serverId);
                    logger.info("SimpleMessageConsumer{} remoteFromReservedConnections={} ", activeServerIdRef.get(), serverId);
                }
            }
        }
    }

    /**
     * Activates the first standby in preference order; with no standby the consumer stays waiting
     * until the next server connects. A JMS failure is reported to the service provider when one
     * is set, and the failed standby is already out of the reserves. A missing destination is only
     * logged by onConnectionEstablished, so it is not reported.
     */
    private void reInitConsumer() {
        JmsServerEntry reservedItem = findFirstReserved();
        if (reservedItem != null) {
            try {
                onConnectionEstablished(reservedItem);
            } catch (Exception ex) {
                if (serviceProvider != null) {
                    serviceProvider.reportServerFailure(reservedItem.getServerId());
                }
            }
        }
    }

    /**
     * Walks orderedServerIds, removes the first id found among the standbys, then moves every id
     * checked so far to the end. For order [A, B, C] with standbys B and C, A and B are checked, B
     * is returned and the order becomes [C, A, B]. Standbys whose id is not in the order are never
     * chosen.
     */
    private JmsServerEntry findFirstReserved() {
        JmsServerEntry reservedItem = null;
        synchronized (monitor) {
            if (!orderedServerIds.isEmpty() && !reservedFactoryItems.isEmpty()) {
                //когда возможно использовать известный порядок, то лучше идти по цепочке
                //потенциально из за активного переключения на лучший сервер, один сервер будет в цепочке late
                LinkedList<String> checkedServerIds = new LinkedList<>();
                for (Iterator<String> iterator = orderedServerIds.iterator(); iterator.hasNext() && reservedItem == null;) {
                    String nextServerId = iterator.next();
                    checkedServerIds.addLast(nextServerId);
                    reservedItem = reservedFactoryItems.remove(nextServerId);
                }
                orderedServerIds.removeAll(checkedServerIds);
                orderedServerIds.addAll(checkedServerIds);
            }
        }
        return reservedItem;
    }

    /**
     * The field is cleared before the asynchronous close so receive stops handing out a consumer
     * that is being closed.
     */
    private void closeConsumer() {
        final ConsumerWrapper cw = consumer;
        consumer = null;
        if (cw != null) {
            final String serverId = cw.getServerId();
            closingExecutorService.submit(new Runnable() {
                @Override
                public void run() {
                    logger.info("SimpleMessageConsumer{} close", serverId);
                    cw.close();
                }
            });
        }
    }

    @Override
    public void onConnectionEstablished(JmsServerEntry jmsServerEntry) throws JMSException, NamingException {
        if (State.FINISHED != state.get()) {
            // Only a caller that finds WAITING_FOR_CONNECTION can activate; a server connecting
            // while another is activating, active or closing becomes a standby.
            if (state.compareAndSet(State.WAITING_FOR_CONNECTION, State.ACTIVATING)) {
                try {
                    // Queue or topic is chosen by whether the lower-cased JNDI name contains
                    // queue.
                    if (destinationJndiName.toLowerCase().contains("queue")) {
                        consumer = jmsServerEntry.createQueueConsumerWithNoAck(destinationJndiName, messageListener, messageSelector);
                    } else {
                        consumer = jmsServerEntry.createTopicConsumerWithNoAck(destinationJndiName, messageListener, messageSelector);
                    }
                    // currEntry is kept so resetServerIds can return the active server to the
                    // standbys when switching away from it.
                    currEntry = jmsServerEntry;
                    activeServerIdRef.set(jmsServerEntry.getServerId());
                    state.set(State.ACTIVE);
                    logger.info("SimpleMessageConsumer{} activated", activeServerIdRef.get());
                } catch (JMSException e) {
                    // A JMS failure resets to waiting and is rethrown to the caller.
                    activeServerIdRef.set(null);
                    state.set(State.WAITING_FOR_CONNECTION);
                    throw e;
                } catch (NamingException e) {
                    // A missing destination also resets to waiting but is only logged, so the
                    // caller sees success.
                    activeServerIdRef.set(null);
                    state.set(State.WAITING_FOR_CONNECTION);
                    LoggerFactory.getLogger(getClass()).warn("Can't find destination {} with {}", destinationJndiName, jmsServerEntry);
                }
            } else {
                synchronized (monitor) {
                    reservedFactoryItems.put(jmsServerEntry.getServerId(), jmsServerEntry);
                    // A reconnecting server replaces its previous standby entry and keeps its
                    // place in the order.
                    if (!orderedServerIds.contains(jmsServerEntry.getServerId())) {
                        orderedServerIds.addLast(jmsServerEntry.getServerId());
                    }
                }
            }
        }
    }

    @Override
    public Message receive(long timeout) throws JMSException {
        // A closed consumer fails with IllegalStateException here; other unavailable states raise
        // JMSException in getConsumerWrapper.
        Preconditions.checkState(State.FINISHED != state.get(), "Already closed");
        ConsumerWrapper cw = getConsumerWrapper();
        return cw.getConsumer().receive(timeout);
    }

    private ConsumerWrapper getConsumerWrapper() throws JMSException {
        if (state.get() == State.FINISHED) {
            throw new JMSException("Consumer has been already finished.");
        }
        if (state.get() == State.WAITING_FOR_CONNECTION) {
            throw new JMSException("Consumer is reconnecting. Try later.");
        }
        // Covers the gaps around a switch: ACTIVATING before the consumer is stored and
        // CLOSING_CONNECTION after it was cleared.
        if (consumer == null) {
            throw new JMSException("WARNING. Invalid consumer state=" + state + ", JMS producer=null");
        }
        return consumer;
    }

    @Override
    public void close() {
        onConnectionClosed(null);
    }

    @Override
    public boolean isClosed() {
        return state.get() == State.FINISHED;
    }

    @Override
    public String toString() {
        return "SimpleConsumer (destinationJndiName=" + destinationJndiName + ", messageSelector=" + messageSelector
                + " " + activeServerIdRef.get() + ")";
    }

    /**
     * Replaces the preference order and, when the first id is not the active server, switches on
     * the calling thread to the best connected standby. An empty list or a null first id only
     * replaces the order. If the active server is already first it stays, and it is moved to the
     * end so failover tries the others first. For order [B, A] with A active, A's consumer is
     * closed, A rejoins the standbys, and B is taken if it is a standby, otherwise A again.
     */
    public void resetServerIds(List<String> newOrderedServerIds) {
        if (State.FINISHED == state.get()) {
            return;
        }
        synchronized (monitor) {
            orderedServerIds.clear();
            orderedServerIds.addAll(newOrderedServerIds);
        }
        if (newOrderedServerIds.isEmpty() || newOrderedServerIds.get(0) == null) {
            return;
        }
        String activeServerId = activeServerIdRef.get();

        if (newOrderedServerIds.get(0).equals(activeServerId) && state.get() == State.ACTIVE) {
            synchronized (monitor) { //we have an good active connection. Keep it.
                String first = orderedServerIds.removeFirst();
                orderedServerIds.addLast(first);
                logger.info("SimpleMessageConsumer{} no need to change a server", activeServerIdRef.get());
            }
        } else {
            // Switching happens only from ACTIVE; in any other state the new order is just stored
            // for the next failover.
            if (state.compareAndSet(State.ACTIVE, State.CLOSING_CONNECTION)) {
                closeConsumer();
                state.set(State.WAITING_FOR_CONNECTION);
                // The previous server goes back into the standbys so reInitConsumer can pick it
                // again if no preferred server is connected.
                reservedFactoryItems.put(activeServerId, currEntry);
                reInitConsumer();
            }
        }
    }
}
