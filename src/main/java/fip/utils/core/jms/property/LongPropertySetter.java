package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Setter of a long valued property.
 */
public final class LongPropertySetter extends AbstractPropertySetter<Long> {

    /**
     * @param propertyName
     * @param value
     */
    public LongPropertySetter(String propertyName, Long value) {
        super(propertyName, value);
    }

    @Override
    public void apply(Message message) throws JMSException {
        // Unboxing throws NullPointerException if this setter was built with a null value, and
        // then nothing is set.
        message.setLongProperty(propertyName, value.longValue());
    }

}
