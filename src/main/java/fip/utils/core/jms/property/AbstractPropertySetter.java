package fip.utils.core.jms.property;

/**
 * Setter for typed properties
 */
public abstract class AbstractPropertySetter<T> implements PropertySetter {

    protected final String propertyName;
    protected final T value;

    /**
     * @param propertyName
     * @param value
     */
    protected AbstractPropertySetter(String propertyName, T value) {
        this.propertyName = propertyName;
        this.value = value;
    }

}
