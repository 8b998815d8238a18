/*
 * Reads a property by name through Message.getStringProperty and returns it unchanged; under JMS a
 * property that is not set comes back as null.
 */
package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Getter of a string valued property.
 */
public final class StringPropertyGetter extends AbstractPropertyGetter<String> {

    /**
     * @param propertyName
     */
    public StringPropertyGetter(String propertyName) {
        super(propertyName);
    }

    @Override
    public String get(Message message) throws JMSException {
        return message.getStringProperty(propertyName);
    }
}
