/*
 * Reads a property by name through Message.getShortProperty and autoboxes the primitive result, so
 * the returned Short is never null.
 */
package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Getter of a short valued property.
 */
public final class ShortPropertyGetter extends AbstractPropertyGetter<Short> {

    /**
     * @param propertyName
     */
    public ShortPropertyGetter(String propertyName) {
        super(propertyName);
    }

    @Override
    public Short get(Message message) throws JMSException {
        return message.getShortProperty(propertyName);
    }
}
