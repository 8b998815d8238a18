package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Setter of a string valued property.
 */
public final class StringPropertySetter extends AbstractPropertySetter<String> {

    /**
     * @param name
     * @param value
     */
    public StringPropertySetter(String name, String value) {
        super(name, value);
    }

    @Override
    public void apply(Message message) throws JMSException {
        // There is no unboxing here, so unlike the numeric setters a null value reaches
        // setStringProperty as is.
        message.setStringProperty(propertyName, value);
    }

}
