/*
 * Reads a property by name through Message.getDoubleProperty and autoboxes the primitive result,
 * so the returned Double is never null.
 */
package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Getter of a double valued property.
 */
public final class DoublePropertyGetter extends AbstractPropertyGetter<Double> {

    /**
     * @param propertyName
     */
    public DoublePropertyGetter(String propertyName) {
        super(propertyName);
    }

    @Override
    public Double get(Message message) throws JMSException {
        return message.getDoubleProperty(propertyName);
    }
}
