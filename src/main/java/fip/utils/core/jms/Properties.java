package fip.utils.core.jms;

import fip.utils.core.jms.property.BooleanProperty;
import fip.utils.core.jms.property.DoubleProperty;
import fip.utils.core.jms.property.IntegerProperty;
import fip.utils.core.jms.property.LongProperty;
import fip.utils.core.jms.property.Property;
import fip.utils.core.jms.property.PropertyGetter;
import fip.utils.core.jms.property.PropertySetter;
import fip.utils.core.jms.property.ShortProperty;
import fip.utils.core.jms.property.StringProperty;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A collection of typed message properties.
 */
public final class Properties {

    /**
     * @see #getLong(String, Message)
     */
    public static final String DDID = "DDID";
    /**
     * @see #getLong(String, Message)
     */
    public static final Property<Long> DDID_PROPERTY = createLongProperty(DDID);

    /**
     * @see #getLong(String, Message)
     */
    public static final String MTID = "MTID";
    /**
     * @see #getLong(String, Message)
     */
    public static final Property<Long> MTID_PROPERTY = createLongProperty(MTID);

    /**
     * @see #getLong(String, Message)
     */
    public static final String MMID = "MMID";
    /**
     * @see #getLong(String, Message)
     */
    public static final Property<Long> MMID_PROPERTY = createLongProperty(MMID);

    /**
     * @see #getLong(String, Message)
     */
    public static final String CPID = "CPID";
    /**
     * @see #getLong(String, Message)
     */
    public static final Property<Long> CPID_PROPERTY = createLongProperty(CPID);

    /**
     * @see #getLong(String, Message)
     */
    public static final String ACCOUNT_ID = "accountID";
    /**
     * @see #getLong(String, Message)
     */
    public static final Property<Long> ACCOUNT_ID_PROPERTY = createLongProperty(ACCOUNT_ID);

    /**
     * @see #getLong(String, Message)
     */
    public static final String BROKER_ID = "brokerID";
    /**
     * @see #getLong(String, Message)
     */
    public static final Property<Long> BROKER_ID_PROPERTY = createLongProperty(BROKER_ID);

    /**
     * @see #getLong(String, Message)
     */
    public static final String USER_ID = "USERID";
    /**
     * @see #getLong(String, Message)
     */
    public static final Property<Long> USER_ID_PROPERTY = createLongProperty(USER_ID);

    /**
     * @see #getInt(String, Message)
     */
    public static final String ACCOUNT_MESSAGE_TYPE = "MESSAGE_TYPE";
    /**
     * @see #getInt(String, Message)
     */
    public static final Property<Integer> ACCOUNT_MESSAGE_TYPE_PROPERTY = createIntegerProperty(ACCOUNT_MESSAGE_TYPE);

    /**
     * @see #getString(String, Message)
     */
    public static final String APPLICATION_NAME = "APP_NAME";
    /**
     * @see #getString(String, Message)
     */
    public static final Property<String> APPLICATION_NAME_PROPERTY = createStringProperty(APPLICATION_NAME);

    /**
     * @see #getLong(String, Message)
     */
    public static final String BPARTY_ID = "BPARTY_ID";
    /**
     * @see #getLong(String, Message)
     */
    public static final Property<Long> BPARTY_ID_PROPERTY = createLongProperty(BPARTY_ID);

    /**
     * @see #getString(String, Message)
     */
    public static final String COMMAND_ID = "commandId";
    /**
     * @see #getString(String, Message)
     */
    public static final Property<String> COMMAND_ID_PROPERTY = createStringProperty(COMMAND_ID);

    /**
     * Holder of constants and static helpers only, never instantiated. The Property constants hold
     * only a name, so one instance serves any number of messages. Each setter(...) or getter()
     * call returns a new object. JMS matches property names exactly, so the mixed case of
     * 'accountID', 'brokerID' and 'USERID' must be reproduced on both the sending and the
     * receiving side.
     */
    private Properties() {}

    /**
     * Helper method to easily set the property DDID in a message.<br>
     * 
     * @param ddid
     * @return
     */
    public static PropertySetter ddid(long ddid) {
        // The long is boxed to Long for the generic setter and unboxed again when the setter is
        // applied.
        return DDID_PROPERTY.setter(ddid);
    }

    /**
     * Helper method to easily get the property DDID from a message.<br>
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static Long ddid(Message message) throws JMSException {
        // The value is boxed from the primitive returned by getLongProperty, so it is never null.
        return DDID_PROPERTY.getter().get(message);
    }

    /**
     * Helper method to easily set the property MTID in a message.<br>
     * 
     * @param mtid
     * @return
     */
    public static PropertySetter mtid(long mtid) {
        return MTID_PROPERTY.setter(mtid);
    }

    /**
     * Helper method to easily get the property MTID from a message.<br>
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static Long mtid(Message message) throws JMSException {
        // Same pattern as ddid(Message): a boxed primitive, never null.
        return MTID_PROPERTY.getter().get(message);
    }

    /**
     * Helper method to easily set the property MMID in a message.<br>
     * 
     * @param mmid
     * @return
     */
    public static PropertySetter mmid(long mmid) {
        return MMID_PROPERTY.setter(mmid);
    }

    /**
     * Helper method to easily get the property MMID from a message.<br>
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static Long mmid(Message message) throws JMSException {
        // Same pattern as ddid(Message): a boxed primitive, never null.
        return MMID_PROPERTY.getter().get(message);
    }

    /**
     * Helper method to easily set the property CPID in a message.<br>
     * 
     * @param cpid
     * @return
     */
    public static PropertySetter cpid(long cpid) {
        return CPID_PROPERTY.setter(cpid);
    }

    /**
     * Helper method to easily get the property CPID from a message.<br>
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static Long cpid(Message message) throws JMSException {
        // Same pattern as ddid(Message): a boxed primitive, never null.
        return CPID_PROPERTY.getter().get(message);
    }

    /**
     * @param messageType
     * @return
     */
    public static PropertySetter messageType(int messageType) {
        // Writes the name 'MESSAGE_TYPE' as an int property. Read it back through
        // messageType(Message) or getInt.
        return ACCOUNT_MESSAGE_TYPE_PROPERTY.setter(messageType);
    }

    /**
     * Helper method to easily get the property MESSAGE_TYPE from a message.
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static Integer messageType(Message message) throws JMSException {
        // Never null, because it is boxed from the primitive returned by getIntProperty.
        return ACCOUNT_MESSAGE_TYPE_PROPERTY.getter().get(message);
    }

    /**
     * Helper method to get the getter of the property MESSAGE_TYPE.
     * 
     * @return
     */
    public static PropertyGetter<Integer> messageType() {
        // Returns a new getter on each call, for callers that need a PropertyGetter<Integer>
        // rather than a direct read.
        return ACCOUNT_MESSAGE_TYPE_PROPERTY.getter();
    }

    /**
     * Helper method to easily set the property accountID in a message.<br>
     * 
     * @param accountId
     * @return
     */
    public static PropertySetter accountId(long accountId) {
        // Written under the name 'accountID', not 'ACCOUNT_ID'.
        return ACCOUNT_ID_PROPERTY.setter(accountId);
    }

    /**
     * Helper method to easily get the property accountID from a message.<br>
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static Long accountId(Message message) throws JMSException {
        return ACCOUNT_ID_PROPERTY.getter().get(message);
    }

    /**
     * Helper method to easily set the property brokerId in a message.<br>
     * 
     * @param brokerId
     * @return
     */
    public static PropertySetter brokerId(long brokerId) {
        // Written under the name 'brokerID'.
        return BROKER_ID_PROPERTY.setter(brokerId);
    }

    /**
     * Helper method to easily get the property brokerId from a message.<br>
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static Long brokerId(Message message) throws JMSException {
        return BROKER_ID_PROPERTY.getter().get(message);
    }

    /**
     * Helper method to easily set the property userId in a message.<br>
     * 
     * @param userId
     * @return
     */
    public static PropertySetter userId(long userId) {
        // Written under the name 'USERID', with no underscore.
        return USER_ID_PROPERTY.setter(userId);
    }

    /**
     * Helper method to easily get the property userId from a message.<br>
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static Long userId(Message message) throws JMSException {
        return USER_ID_PROPERTY.getter().get(message);
    }

    /**
     * Helper method to easily set the property application name in a message.<br>
     * 
     * @param name
     * @return
     */
    public static PropertySetter application(String name) {
        // A null name is passed unchanged to setStringProperty when the setter is applied.
        return APPLICATION_NAME_PROPERTY.setter(name);
    }

    /**
     * Helper method to easily get the property application name from a message.<br>
     * 
     * @param message
     * @return
     * @throws JMSException
     */
    public static String application(Message message) throws JMSException {
        // Returns null when the message has no 'APP_NAME' property, as getStringProperty does.
        return APPLICATION_NAME_PROPERTY.getter().get(message);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    // A 'raw' message property, generic way to get a String from a Message - MAKES NO ASSUMPION on the definitions ABOVE!

    /**
     * Creates a new typed String based message property. Any value set or read from a property of this type is just treated as a String.
     *
     * @param propertyName
     * @return A typed property which should be used to get/set a propert in a message
     */
    public static Property<String> createStringProperty(String propertyName) {
        // Each call returns a new property. The name is neither validated nor registered, so any
        // name may be used, including one of the constants above.
        return new StringProperty(propertyName);
    }

    /**
     * Creates a new typed Short based message property. Any value set or read from a property of this type is just treated as a Short.
     *
     * @param propertyName
     * @return A typed property which should be used to get/set a propert in a message
     */
    public static Property<Short> createShortProperty(String propertyName) {
        // MessageSender.shortProperty takes a short, so callers must cast int literals, e.g.
        // (short) 3.
        return new ShortProperty(propertyName);
    }

    /**
     * Creates a new typed Integer based message property. Any value set or read from a property of this type is just treated as an Integer.
     *
     * @param propertyName
     * @return A typed property which should be used to get/set a propert in a message
     */
    public static Property<Integer> createIntegerProperty(String propertyName) {
        // Same construction as createStringProperty, typed for int values.
        return new IntegerProperty(propertyName);
    }

    /**
     * Creates a new typed Long based message property. Any value set or read from a property of this type is just treated as a Long.
     *
     * @param propertyName
     * @return A typed property which should be used to get/set a propert in a message
     */
    public static Property<Long> createLongProperty(String propertyName) {
        // Used for every Long constant above. Each call yields an independent instance that holds
        // only the name.
        return new LongProperty(propertyName);
    }

    /**
     * Creates a new typed Double based message property. Any value set or read from a property of this type is just treated as a Double.
     *
     * @param propertyName
     * @return A typed property which should be used to get/set a propert in a message
     */
    public static Property<Double> createDoubleProperty(String propertyName) {
        // Same construction as createStringProperty, typed for double values.
        return new DoubleProperty(propertyName);
    }

    /**
     * Creates a new typed Boolean based message property. Any value set or read from a property of this type is just treated as a Boolean.
     *
     * @param propertyName
     * @return A typed property which should be used to get/set a propert in a message
     */
    public static Property<Boolean> createBooleanProperty(String propertyName) {
        // Same construction as createStringProperty, typed for boolean values.
        return new BooleanProperty(propertyName);
    }

    // usually should only be used for the get!

    /**
     * Reads a property of type String from the message. This is just a generic shortcut to only be used for MessageListener implementations.<br>
     * <br>
     * The recommended way to use the properties is to create a Property holding the name together with the type and use you property using it's setter and getter methods:
     * 
     * <pre>
     * Property<Double> LONGITUDE_PROPERTY = Properties.createDoubleProperty(&quot;LONGITUDE&quot;);
     * Property<Double> LATITUDE_PROPERTY = Properties.createDoubleProperty(&quot;LATITUDE&quot;);
     * 
     * Message someMessage = // ...
     * Double longitude = LONGITUDE_PROPERTY.getter().get(someMessage);
     * Double laitude = LATITUDE_PROPERTY.getter().get(someMessage);
     * </pre>
     *
     * @param propertyName
     * @param message
     * @return The property (String) value of the message
     * @throws JMSException
     */
    public static String getString(String propertyName, Message message) throws JMSException {
        // Builds a one-off property on each call. The result may be null when the property is
        // absent.
        return createStringProperty(propertyName).getter().get(message); // NOSONAR
    }

    /**
     * Reads a property of type Long from the message. This is just a generic shortcut to only be used for MessageListener implementations.<br>
     * <br>
     * The recommended way to use the properties is to create a Property holding the name together with the type and use you property using it's setter and getter methods:
     * 
     * <pre>
     * Property<Double> LONGITUDE_PROPERTY = Properties.createDoubleProperty(&quot;LONGITUDE&quot;);
     * Property<Double> LATITUDE_PROPERTY = Properties.createDoubleProperty(&quot;LATITUDE&quot;);
     * 
     * Message someMessage = // ...
     * Double longitude = LONGITUDE_PROPERTY.getter().get(someMessage);
     * Double laitude = LATITUDE_PROPERTY.getter().get(someMessage);
     * </pre>
     *
     * @param propertyName
     * @param message
     * @return The property (long) value of the message
     * @throws JMSException
     */
    public static long getLong(String propertyName, Message message) throws JMSException {
        // The Long from the getter is unboxed to long. That Long is boxed from a primitive, so
        // unboxing cannot throw NullPointerException.
        return createLongProperty(propertyName).getter().get(message);
    }

    /**
     * Reads a property of type Integer from the message. This is just a generic shortcut to only be used for MessageListener implementations.<br>
     * <br>
     * The recommended way to use the properties is to create a Property holding the name together with the type and use you property using it's setter and getter methods:
     * 
     * <pre>
     * Property<Double> LONGITUDE_PROPERTY = Properties.createDoubleProperty(&quot;LONGITUDE&quot;);
     * Property<Double> LATITUDE_PROPERTY = Properties.createDoubleProperty(&quot;LATITUDE&quot;);
     * 
     * Message someMessage = // ...
     * Double longitude = LONGITUDE_PROPERTY.getter().get(someMessage);
     * Double laitude = LATITUDE_PROPERTY.getter().get(someMessage);
     * </pre>
     * 
     * @param propertyName
     * @param message
     * @return The property (int) value of the message
     * @throws JMSException
     */
    public static int getInt(String propertyName, Message message) throws JMSException {
        // Same unboxing as getLong, for int.
        return createIntegerProperty(propertyName).getter().get(message);
    }

    /**
     * Reads a property of type Boolean from the message. This is just a generic shortcut to only be used for MessageListener implementations.<br>
     * <br>
     * The recommended way to use the properties is to create a Property holding the name together with the type and use you property using it's setter and getter methods:
     * 
     * <pre>
     * Property<Double> LONGITUDE_PROPERTY = Properties.createDoubleProperty(&quot;LONGITUDE&quot;);
     * Property<Double> LATITUDE_PROPERTY = Properties.createDoubleProperty(&quot;LATITUDE&quot;);
     * 
     * Message someMessage = // ...
     * Double longitude = LONGITUDE_PROPERTY.getter().get(someMessage);
     * Double laitude = LATITUDE_PROPERTY.getter().get(someMessage);
     * </pre>
     * 
     * @param propertyName
     * @param message
     * @return The property (boolean) value of the message
     * @throws JMSException
     */
    public static boolean getBoolean(String propertyName, Message message) throws JMSException {
        // Same unboxing as getLong, for boolean.
        return createBooleanProperty(propertyName).getter().get(message);
    }
}
