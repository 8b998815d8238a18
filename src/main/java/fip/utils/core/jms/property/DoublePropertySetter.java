package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Setter of a double valued property.
 */
public final class DoublePropertySetter extends AbstractPropertySetter<Double> {

    /**
     * @param propertyName
     * @param value
     */
    public DoublePropertySetter(String propertyName, Double value) {
        super(propertyName, value);
    }

    @Override
    public void apply(Message message) throws JMSException {
        // Unboxing throws NullPointerException if this setter was built with a null value, and
        // then nothing is set.
        message.setDoubleProperty(propertyName, value.doubleValue());
    }


}
