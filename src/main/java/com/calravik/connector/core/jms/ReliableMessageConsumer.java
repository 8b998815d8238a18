/*
 * Consumes one JMS destination from every connected server at once and hands each message to a
 * single listener, dropping the copies of a message that arrive through the other servers.
 * Connection events create or close one consumer per server id in messageConsumers. All consumers
 * feed one SingleThreadedMessageListener, whose single worker thread checks the JMS message id
 * against messageFilter before calling the wrapped listener. The filter and the consumer count are
 * shared between the connection callbacks and that thread, and the filter's own monitor guards it.
 * close(), like a connection-closed event with a null server id, ends the consumer for good.
 */
package com.calravik.connector.core.jms;

import com.calravik.connector.core.jms.impl.ConsumerWrapper;
import com.calravik.connector.core.jms.impl.IRecoverable;
import com.calravik.core.func.Pair;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import fip.utils.newjms.IMessageConsumer;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReliableMessageConsumer implements IMessageConsumer, IRecoverable {

    /**
     * Placeholder put into messageConsumers while a consumer for a server is being built, so a
     * second establishment for the same server id sees the slot as taken.
     */
    private static final ConsumerWrapper DUMMY = new ConsumerWrapper(null, null, null);

    private static final Logger logger = LoggerFactory.getLogger(ReliableMessageConsumer.class);

    private final String destinationJndiName;

    private final MessageListener messageListener;

    private final String messageSelector;
    /**
     * One consumer per server id; its size is also the number of copies of each message the filter
     * expects.
     */
    private final ConcurrentMap<String, ConsumerWrapper> messageConsumers = new ConcurrentHashMap<>();
    /**
     * Maps a JMS message id to the number of further copies still expected and the last copy seen;
     * insertion order lets removeEldestEntry evict the oldest ids first.
     */
    private final Map<String, Pair<Integer, Message>> messageFilter = new LinkedHashMap<String, Pair<Integer, Message>>() {
        private long lastTime;

        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Pair<Integer, Message>> eldest) {
            // Checked after each insert: once the size reaches the system property limit (1000 by
            // default) the eldest entry is dropped, so ids whose copies never all arrive cannot
            // grow the map without bound.
            if (size() >= Integer.getInteger("fip.connector.messageFilter.size", 1000)) {
                // In debug mode counts entries by the class name of their ObjectMessage payload,
                // using N/A for other messages or a null payload, and logs that count with the
                // evicted entry at most once per debug timeout (30000 ms by default).
                if (Boolean.getBoolean("fip.connector.messageFilter.debug")) {
                    Set<Map.Entry<String, Pair<Integer, Message>>> entries = messageFilter.entrySet();
                    Map<String, Integer> debugMap = new TreeMap<>();
                    for (Map.Entry<String, Pair<Integer, Message>> entry : entries) {
                        try {
                            String name = "N/A";
                            Message value = entry.getValue().getSecond();

                            if (value instanceof ObjectMessage) {
                                Serializable object = ((ObjectMessage) value).getObject();
                                if (object != null) {
                                    name = object.getClass().getName();
                                }
                            }

                            Integer count = debugMap.get(name);
                            if (count != null) {
                                debugMap.put(name, count + 1);
                            } else {
                                debugMap.put(name, 1);
                            }
                        } catch (Exception e) {
                            logger.error(e.getMessage(), e);
                        }
                    }
                    if (System.currentTimeMillis() - lastTime > Long.getLong("fip.connector.messageFilter.debug.timeout", 30000)) {
                        LoggerFactory.getLogger(ReliableMessageConsumer.class).warn("messages in messageFilter freq:{}",
                                debugMap);
                        LoggerFactory.getLogger(ReliableMessageConsumer.class).warn("eldest {}", eldest);
                        lastTime = System.currentTimeMillis();
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    };

    private final ExecutorService closingService;

    /**
     * Only WAITING_FOR_CONNECTION and FINISHED are used here; once FINISHED, establishment,
     * receive and listener deliveries stop.
     */
    private volatile State state = State.WAITING_FOR_CONNECTION;

    public ReliableMessageConsumer(ExecutorService closingService, String destinationJndiName,
            MessageListener messageListener, String messageSelector) {
        this.closingService = closingService;
        this.destinationJndiName = destinationJndiName;
        // Wrapping the listener puts deliveries from all servers onto one thread, so every message
        // passes the duplicate check and reaches the listener one at a time, in arrival order.
        this.messageListener = new SingleThreadedMessageListener(destinationJndiName,
                Preconditions.checkNotNull(messageListener, "messageListener should not be null"));
        this.messageSelector = messageSelector;
    }

    @Override
    public void onConnectionClosed(final String serverId) {
        Map<String, ConsumerWrapper> wrappers;
        // A null server id closes everything: FINISHED is set first so late callbacks are ignored,
        // the map is copied before clearing so each consumer can still be closed, and the listener
        // thread is shut down.
        if (serverId == null) {
            state = State.FINISHED;
            wrappers = new HashMap<>(messageConsumers);
            messageConsumers.clear();

            if (messageListener instanceof SingleThreadedMessageListener) {
                ((SingleThreadedMessageListener)messageListener).shutdown();
            }
        } else {
            // For one server only its consumer is removed; an unknown server id is ignored.
            final ConsumerWrapper cw = messageConsumers.remove(serverId);
            if (cw == null) {
                return;
            }
            wrappers = Collections.singletonMap(serverId, cw);
        }
        // Closing runs on closingService so this callback does not wait for the JMS close to
        // complete.
        for (final ConsumerWrapper cw : wrappers.values()) {
            closingService.submit(new Runnable() {
                @Override
                public void run() {
                    cw.close();
                }
            });
        }
    }

    @Override
    public void onConnectionEstablished(JmsServerEntry jmsServerEntry) throws JMSException, NamingException {
        if (state == State.FINISHED) {
            return;
        }
        String serverId = jmsServerEntry.getServerId();
        // putIfAbsent reserves the slot with DUMMY, so only the first of concurrent calls for one
        // server builds a consumer, and a server that already has one is skipped.
        if (messageConsumers.putIfAbsent(serverId, DUMMY) == null) {
            try {
                ConsumerWrapper consumer;
                // Queue or topic is chosen by whether the lower-cased JNDI name contains queue,
                // e.g. jms/OrderQueue gives a queue consumer and jms/prices a topic consumer.
                if (destinationJndiName.toLowerCase().contains("queue")) {
                    consumer = jmsServerEntry.createQueueConsumer(destinationJndiName, Session.AUTO_ACKNOWLEDGE, messageListener, messageSelector);
                } else {
                    consumer = jmsServerEntry.createTopicConsumer(destinationJndiName, Session.AUTO_ACKNOWLEDGE, messageListener, messageSelector);
                }
                messageConsumers.put(serverId, consumer);
            } finally {
                // Removes the slot only if it still holds DUMMY, i.e. creation threw before the
                // real consumer was stored, so a failed attempt leaves the server free for a later
                // retry.
                messageConsumers.remove(serverId, DUMMY);
            }
        }
        // With fewer than two consumers no duplicates can arrive, so pending counts are discarded.
        if (messageConsumers.size() < 2) {
            synchronized (messageFilter) {
                messageFilter.clear();
            }
        }
    }

    @Override
    public Message receive(long timeout) throws JMSException {
        if (state == State.FINISHED) {
            throw new JMSException("Message consumer was finished.");
        }
        // Reads from whichever wrapper the map iteration yields first with a non-null consumer, so
        // the source server is not fixed between calls.
        for (ConsumerWrapper cw : messageConsumers.values()) {
            if (cw.getConsumer() != null) {
                return cw.getConsumer().receive(timeout);
            }
        }
        throw new JMSException("Consumer is reconnecting. Try later.");
    }

    @Override
    public void close() {
        onConnectionClosed(null);
    }

    @Override
    public boolean isClosed() {
        return state == State.FINISHED;
    }

    public String getDestinationJndiName() {
        return destinationJndiName;
    }


    @Override
    public String toString() {
        return "ReliableConsumer (destinationJndiName=" + destinationJndiName + ", messageSelector=" + messageSelector
                + ")";
    }


    /**
     * Runs the wrapped listener on a dedicated daemon thread named after the destination and
     * filters duplicates before each call.
     */
    private class SingleThreadedMessageListener implements MessageListener {
        private final MessageListener messageListener;
        private final ExecutorService executorService;

        private SingleThreadedMessageListener(String destinationJndiName, MessageListener messageListener) {
            this.messageListener = messageListener;
            this.executorService = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder()
                    .setDaemon(true)
                    .setNameFormat("fip-" +  destinationJndiName + "-%d")
                    .setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                        @Override
                        public void uncaughtException(Thread t, Throwable e) {
                            logger.info("thread={}",t.getName(), e);
                        }
                    }).build());
        }

        @Override
        public void onMessage(final Message message) {
            // Messages arriving after close are logged at debug level and dropped.
            if (state == State.FINISHED) {
                logger.debug("listener for {} is finished, message={} will be ignored", destinationJndiName, message);
                return;
            }
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // The filter is checked and updated under its own lock because connection
                    // callbacks clear it from other threads.
                    synchronized (messageFilter) {
                        try {
                            String id = message.getJMSMessageID();
                            Pair<Integer, Message> messageAndCount = messageFilter.get(id);
                            // A message is tracked only if its id is already known or more than
                            // one consumer is active; with one consumer and an unknown id it goes
                            // straight to the listener.
                            if (messageAndCount != null || messageConsumers.size() > 1) {
                                if (messageAndCount != null) {
                                    // Later copies are swallowed: the count drops by one per copy
                                    // and the entry is removed when the last expected copy
                                    // arrives. With three consumers, the first copy stores 2 and
                                    // is delivered, the second lowers it to 1, and the third
                                    // removes it.
                                    if (messageAndCount.getFirst() <= 1) {
                                        messageFilter.remove(id);
                                        return;
                                    }
                                    messageFilter.put(id, Pair.of(messageAndCount.getFirst() - 1, message));
                                    return;
                                }
                                // First copy: store how many more copies the other consumers
                                // should bring, then deliver.
                                messageFilter.put(id, Pair.of(messageConsumers.size() - 1, message));
                            }
                        } catch (JMSException | RuntimeException ex) {
                            // If the id cannot be read or the filter fails, the message is still
                            // delivered, so a duplicate may reach the listener.
                            logger.warn("reliable consumer {} can not filter jms message {}", ReliableMessageConsumer.this,
                                    message);
                        }
                    }

                    messageListener.onMessage(message);
                }});
        }

        /**
         * Stops accepting new tasks; messages already queued are still delivered.
         */
        public void shutdown() {
            executorService.shutdown();
        }
    }
}
