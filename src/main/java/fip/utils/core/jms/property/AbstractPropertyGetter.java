/*
 * Base for the typed property getters, keeping the name that each subclass's get method passes to
 * the matching Message accessor.
 */
package fip.utils.core.jms.property;

/**
 * Getter for typed properties
 */
public abstract class AbstractPropertyGetter<T> implements PropertyGetter<T> {
    
    protected final String propertyName;

    /**
     * @param propertyName
     */
    protected AbstractPropertyGetter(String propertyName) {
        this.propertyName = propertyName;
    }

}
