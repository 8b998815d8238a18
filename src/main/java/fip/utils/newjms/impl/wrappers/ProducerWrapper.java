/*
 * Wraps a JMS producer together with the session that created it and the id of its server. Message
 * factories go through the session, and subclasses decide whether produce sends to a queue or
 * publishes to a topic. close shuts both down through an executor.
 */
package fip.utils.newjms.impl.wrappers;

import com.google.common.util.concurrent.MoreExecutors;

import java.util.concurrent.ExecutorService;

import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;
import javax.jms.TextMessage;

public abstract class ProducerWrapper {

    /**
     * Protected so subclasses can cast it to the concrete sender or publisher type they expect.
     */
    protected final MessageProducer producer;
    private final Session session;
    private final String serverId;
    private final ExecutorService closingExecutorService;

    public ProducerWrapper(MessageProducer producer, Session session, String serverId) {
        // Guava's direct executor runs submitted tasks on the calling thread, so close finishes
        // its work before returning.
        this(producer, session, serverId, MoreExecutors.newDirectExecutorService());
    }

    private ProducerWrapper(MessageProducer producer, Session session, String serverId, ExecutorService closingExecutorService) {
        this.producer = producer;
        this.session = session;
        this.serverId = serverId;
        this.closingExecutorService = closingExecutorService;
    }

    public String getServerId() {
        return serverId;
    }

    public ObjectMessage objectMessage() throws JMSException {
        return session.createObjectMessage();
    }

    public MapMessage mapMessage() throws JMSException {
        return session.createMapMessage();
    }

    public TextMessage textMessage() throws JMSException {
        return session.createTextMessage();
    }

    public abstract void produce(Message message) throws JMSException;

    public abstract void produce(Message message, long timeToLive) throws JMSException;

    public void close() {
        closingExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // The producer is closed before the session that owns it. Each close swallows its
                // own failure, so a failing producer close still lets the session close be
                // attempted.
                try {
                    producer.close();
                } catch (Exception ignored) {
                }
                try {
                    session.close();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
