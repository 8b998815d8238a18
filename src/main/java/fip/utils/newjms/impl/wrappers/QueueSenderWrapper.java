/*
 * Sends messages to a queue, casting the wrapped producer to QueueSender on each call, which
 * throws ClassCastException for any other producer type.
 */
package fip.utils.newjms.impl.wrappers;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.QueueSender;
import javax.jms.Session;

public class QueueSenderWrapper extends ProducerWrapper {

    public QueueSenderWrapper(MessageProducer producer, Session session, String serverId) {
        super(producer, session, serverId);
    }

    @Override
    public void produce(Message message) throws JMSException {
        ((QueueSender) producer).send(message);
    }

    @Override
    public void produce(Message message, long timeToLive) throws JMSException {
        QueueSender sender = ((QueueSender) producer);
        // Reuses the sender's current delivery mode and priority, so only the time-to-live differs
        // from a plain send.
        sender.send(message, sender.getDeliveryMode(), sender.getPriority(), timeToLive);
    }
}
