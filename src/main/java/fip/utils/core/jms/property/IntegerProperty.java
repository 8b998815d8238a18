/*
 * Integer property: each getter() call builds a new IntegerPropertyGetter for this name, and each
 * setter call builds an IntegerPropertySetter holding the value.
 */
package fip.utils.core.jms.property;

/**
 * Integer based property
 */
public final class IntegerProperty extends AbstractProperty<Integer> {

    /**
     * @param name
     */
    public IntegerProperty(String name) {
        super(name);
    }

    @Override
    public PropertyGetter<Integer> getter() {
        return new IntegerPropertyGetter(name);
    }

    @Override
    public PropertySetter setter(final Integer value) {
        return new IntegerPropertySetter(name, value);
    }    
}
