package fip.utils.core.jms.property;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Setter for typed properties
 */
public interface PropertySetter {

    /**
     * A implementation that does nothing, just to be used for convinience
     */
    PropertySetter EMPTY = new PropertySetter() {
        // Lets callers pass a setter that changes nothing instead of null, so apply can be called
        // without a null check.
        @Override
        public void apply(Message message) throws JMSException {
            // noop
        }
    };

    /**
     * Apply a property setter to a message
     * 
     * @param message
     * @throws JMSException
     */
    void apply(Message message) throws JMSException;
}
