package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Setter of an integer valued property.
 */
public final class IntegerPropertySetter extends AbstractPropertySetter<Integer> {

    /**
     * @param propertyName
     * @param value
     */
    public IntegerPropertySetter(String propertyName, Integer value) {
        super(propertyName, value);
    }

    @Override
    public void apply(Message message) throws JMSException {
        // Unboxing throws NullPointerException if this setter was built with a null value, and
        // then nothing is set.
        message.setIntProperty(propertyName, value.intValue());
    }

}
