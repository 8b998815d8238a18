package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Setter of a short valued property.
 */
public final class ShortPropertySetter extends AbstractPropertySetter<Short> {

    /**
     * @param propertyName
     * @param value
     */
    public ShortPropertySetter(String propertyName, Short value) {
        super(propertyName, value);
    }

    @Override
    public void apply(Message message) throws JMSException {
        // Unboxing throws NullPointerException if this setter was built with a null value, and
        // then nothing is set.
        message.setShortProperty(propertyName, value.shortValue());
    }

}
