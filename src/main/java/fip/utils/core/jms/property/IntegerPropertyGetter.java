/*
 * Reads a property by name through Message.getIntProperty and autoboxes the primitive result, so
 * the returned Integer is never null.
 */
package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Getter of an integer valued property.
 */
public final class IntegerPropertyGetter extends AbstractPropertyGetter<Integer> {

    /**
     * @param propertyName
     */
    public IntegerPropertyGetter(String propertyName) {
        super(propertyName);
    }

    @Override
    public Integer get(Message message) throws JMSException {
        return message.getIntProperty(propertyName);
    }
}
