/*
 * Reads a property by name through Message.getBooleanProperty and autoboxes the primitive result,
 * so the returned Boolean is never null.
 */
package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Getter of a boolean valued property.
 */
public final class BooleanPropertyGetter extends AbstractPropertyGetter<Boolean> {

    /**
     * @param propertyName
     */
    public BooleanPropertyGetter(String propertyName) {
        super(propertyName);
    }

    @Override
    public Boolean get(Message message) throws JMSException {
        return message.getBooleanProperty(propertyName);
    }
}
