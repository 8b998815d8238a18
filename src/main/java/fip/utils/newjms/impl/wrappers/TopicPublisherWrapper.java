/*
 * Publishes messages to a topic, casting the wrapped producer to TopicPublisher on each call,
 * which throws ClassCastException for any other producer type.
 */
package fip.utils.newjms.impl.wrappers;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.TopicPublisher;

public class TopicPublisherWrapper extends ProducerWrapper {

    public TopicPublisherWrapper(MessageProducer producer, Session session, String serverId) {
        super(producer, session, serverId);
    }

    @Override
    public void produce(Message message) throws JMSException {
        ((TopicPublisher) producer).publish(message);
    }

    @Override
    public void produce(Message message, long timeToLive) throws JMSException {
        TopicPublisher sender = ((TopicPublisher) producer);
        // Keeps the publisher's current delivery mode and priority, so only the time-to-live
        // differs from a plain publish.
        sender.publish(message, sender.getDeliveryMode(), sender.getPriority(), timeToLive);
    }
}
