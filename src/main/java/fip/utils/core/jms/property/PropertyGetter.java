package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Getter for typed properties
 */
public interface PropertyGetter<T> {

    /**
     * Gets a typed property from a message
     * 
     * @param message
     * @return The value from the property
     * @throws JMSException
     */
    T get(Message message) throws JMSException;

}
