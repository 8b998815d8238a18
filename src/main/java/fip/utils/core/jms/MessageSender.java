package fip.utils.core.jms;

import fip.utils.core.jms.property.PropertySetter;
import fip.utils.newjms.IMessageProducer;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Provides a simple way to define how an {@link ObjectMessage} is created and sent through an {@link IMessageProducer}
 */
public final class MessageSender {

    private static final Logger logger = LoggerFactory.getLogger(MessageSender.class);

    /**
     * HashSet has no iteration order, so setters are applied in an unspecified order. If two kept
     * setters write the same property name, which value ends up on the message is not defined.
     */
    private final Set<PropertySetter> propertySetters = new HashSet<PropertySetter>();
    private final Serializable messageData;

    /**
     * @param messageData
     */
    private MessageSender(Serializable messageData) {
        // Failing here means a null payload surfaces at onObjectMessage, with this text, rather
        // than at send time.
        this.messageData = Objects.requireNonNull(messageData, "MessageData should not be null");
    }

    /**
     * Creates a MessageSender with the object to be sent
     * 
     * @param messageData
     *            the object message to be set
     * @return
     */
    public static MessageSender onObjectMessage(Serializable messageData) {
        // Each call gives a fresh sender with no properties. Setters added later accumulate on
        // this instance and are applied on every send.
        return new MessageSender(messageData);
    }

    /**
     * Create a message and send it using the provided producer
     *
     * @param topicPublisher
     * @throws JMSException
     */
    public void send(IMessageProducer topicPublisher) throws JMSException {
        Objects.requireNonNull(topicPublisher, "TopicPublisher should not be null");

        // A new message is created per send, so one MessageSender can be sent repeatedly or
        // through several producers.
        ObjectMessage objectMessage = topicPublisher.createObjectMessage();
        objectMessage.setObject(messageData);
        // Properties are applied after the payload and before produce, so every setter's value
        // travels with this message.
        for (PropertySetter propertySetter : propertySetters) {
            propertySetter.apply(objectMessage);
        }
        // Logged after the properties are set, so the trace shows them.
        logger.trace("Sending JMS Message: {}", objectMessage);
        topicPublisher.produce(objectMessage);
    }

    /**
     * Configure the new message to have the provided DDID
     * 
     * @param ddid
     * @return
     */
    public MessageSender ddid(long ddid) {
        // Returns this for chaining, e.g. onObjectMessage(data).ddid(5).mtid(7).send(producer).
        propertySetters.add(Properties.ddid(ddid));
        return this;
    }

    /**
     * Configure the new message to have the provided MTID
     * 
     * @param mtid
     * @return
     */
    public MessageSender mtid(long mtid) {
        propertySetters.add(Properties.mtid(mtid));
        return this;
    }

    /**
     * Configure the new message to have the provided MMID
     * 
     * @param mmid
     * @return
     */
    public MessageSender mmid(long mmid) {
        propertySetters.add(Properties.mmid(mmid));
        return this;
    }

    /**
     * Configure the new message to have the provided CPID
     * 
     * @param cpid
     * @return
     */
    public MessageSender cpid(long cpid) {
        propertySetters.add(Properties.cpid(cpid));
        return this;
    }

    /**
     * Configure the new message to have the provided type
     * 
     * @param messageType
     * @return
     */
    public MessageSender messageType(int messageType) {
        propertySetters.add(Properties.messageType(messageType));
        return this;
    }

    /**
     * Configure the new message to have the provided accountId
     * 
     * @param accountId
     * @return
     */
    public MessageSender accountId(long accountId) {
        propertySetters.add(Properties.accountId(accountId));
        return this;
    }

    /**
     * Configure the new message to have the provided bpartyId
     * 
     * @param bpartyId
     * @return
     */
    public MessageSender bPartyId(long bpartyId) {
        // Properties has no helper for this property, so the shared BPARTY_ID_PROPERTY constant is
        // used directly.
        propertySetters.add(Properties.BPARTY_ID_PROPERTY.setter(bpartyId));
        return this;
    }

    /**
     * Configure the new message to have the provided broker id
     * 
     * @param brokerId
     * @return
     */
    public MessageSender brokerId(long brokerId) {
        propertySetters.add(Properties.brokerId(brokerId));
        return this;
    }

    /**
     * Configure the new message to have the provided user id
     * 
     * @param userId
     * @return
     */
    public MessageSender userId(long userId) {
        propertySetters.add(Properties.userId(userId));
        return this;
    }

    /**
     * Configure the new message to have the provided application name
     * 
     * @param name
     * @return
     */
    public MessageSender application(String name) {
        propertySetters.add(Properties.application(name));
        return this;
    }

    /**
     * Configure the new message to have the provided named property
     *
     * @param propertyName
     * @param value
     * @return
     */
    public MessageSender longProperty(String propertyName, long value) {
        // A new property is built per call. Only its name matters, so a consumer reading the same
        // name with a long getter sees this value.
        propertySetters.add(Properties.createLongProperty(propertyName).setter(value));
        return this;
    }

    /**
     * Configure the new message to have the provided named property
     *
     * @param propertyName
     * @param value
     * @return
     */
    public MessageSender shortProperty(String propertyName, short value) {
        propertySetters.add(Properties.createShortProperty(propertyName).setter(value));
        return this;
    }

    /**
     * Configure the new message to have the provided named property
     *
     * @param propertyName
     * @param value
     * @return
     */
    public MessageSender doubleProperty(String propertyName, double value) {
        propertySetters.add(Properties.createDoubleProperty(propertyName).setter(value));
        return this;
    }

    /**
     * Configure the new message to have the provided named property
     *
     * @param propertyName
     * @param value
     * @return
     */
    public MessageSender booleanProperty(String propertyName, boolean value) {
        propertySetters.add(Properties.createBooleanProperty(propertyName).setter(value));
        return this;
    }

    /**
     * Configure the new message to have the provided named property
     *
     * @param propertyName
     * @param value
     * @return
     */
    public MessageSender stringProperty(String propertyName, String value) {
        propertySetters.add(Properties.createStringProperty(propertyName).setter(value));
        return this;
    }

}
