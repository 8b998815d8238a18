package fip.utils.core.jms.property;

/**
 * Typed Property
 */
public interface Property<T> {

    /**
     * @return The name of this property
     */
    String getName();

    /**
     * @return A {@link PropertyGetter} to be used to get a typed value from a message.
     */
    PropertyGetter<T> getter();

    /**
     * @param value
     * @return A {@link PropertySetter} to be used to set a value to a message.
     */
    PropertySetter setter(T value);

}
