package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Setter of a boolean valued property.
 */
public final class BooleanPropertySetter extends AbstractPropertySetter<Boolean> {

    /**
     * @param name
     * @param value
     */
    public BooleanPropertySetter(String name, Boolean value) {
        super(name, value);
    }

    @Override
    public void apply(Message message) throws JMSException {
        // Unboxing throws NullPointerException if this setter was built with a null value, and
        // then nothing is set.
        message.setBooleanProperty(propertyName, value.booleanValue());
    }

}
