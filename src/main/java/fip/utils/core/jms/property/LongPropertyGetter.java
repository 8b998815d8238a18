/*
 * Reads a property by name through Message.getLongProperty and autoboxes the primitive result, so
 * the returned Long is never null.
 */
package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Getter of a long valued property.
 */
public final class LongPropertyGetter extends AbstractPropertyGetter<Long> {

    /**
     * @param propertyName
     */
    public LongPropertyGetter(String propertyName) {
        super(propertyName);
    }

    @Override
    public Long get(Message message) throws JMSException {
        return message.getLongProperty(propertyName);
    }
}
