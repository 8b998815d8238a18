package fip.utils.newjms.processing;

import com.google.common.base.Preconditions;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process income message using suitable IMessageProcessor
 * It performs initial income message analysis and if the message is acceptable, it delegates all processing to a suitable IMessageProcessor
 * 1) parses the message content and select suitable IMessageProcessor
 * 2) delegates the message to the IMessageProcessor which implements the interface IMessageProcessor and handles limited subset of the incoming messages
 *
 */
public class MessageProcessorsFactory implements MessageListener {

    private static final Logger logger = LoggerFactory.getLogger("com.calravik.utils.jms");

    /**
     * One processor per message name. Concurrent so registration can change while messages are
     * being delivered.
     */
    private final ConcurrentMap<String, IMessageProcessor> messageProcessors = new ConcurrentHashMap<>();

    public void addMessageProcessor(String messageName, IMessageProcessor messageProcessor) {
        Preconditions.checkNotNull(messageName, "messageName can not be null here");
        Preconditions.checkNotNull(messageProcessor, "messageProcessor can not be null here");
        // Registering a name that is already present replaces its processor.
        messageProcessors.put(messageName, messageProcessor);
    }

    public IMessageProcessor removeMessageProcessor(String messageName) {
        // Returns null when no processor was registered under the name.
        return messageProcessors.remove(messageName);
    }

    @Override
    public void onMessage(Message jmsMessage) {
        IMessage message = null;
        IMessageProcessor messageProcessor = null;
        try {
            // Only ObjectMessage bodies that implement IMessage are dispatched. Other message
            // types are logged at debug level and dropped.
            if (!(jmsMessage instanceof ObjectMessage)) {
                logger.debug("Message skipped: unsupported message type (javax.jms.ObjectMessage required): {}", jmsMessage.getClass().getName());
            } else if (!(((ObjectMessage) jmsMessage).getObject() instanceof IMessage)) {
                logger.debug("Message skipped: unknown message body (doesn't implement fip.utils.newjms.processing.IMessage interface): {}", ((ObjectMessage) jmsMessage).getObject().getClass().getName());
            } else {
                message = (IMessage) ((ObjectMessage) jmsMessage).getObject();
                // The lookup happens per message, so a processor removed before delivery is no
                // longer used.
                messageProcessor = messageProcessors.get(message.getMessageName());
                if (messageProcessor == null) {
                    logger.error("Received unknown message: there is no registered MessageProcessor for message type {}", message.getMessageName());
                } else {
                    messageProcessor.process(message, jmsMessage.getJMSTimestamp());
                }
            }
        } catch (Throwable ex) {
            logger.error("Can't process message by messageProcessor={}, message={}", messageProcessor, message, ex);
        }
    }
}
