/*
 * Boolean property: each getter() call builds a new BooleanPropertyGetter for this name, and each
 * setter call builds a BooleanPropertySetter holding the value.
 */
package fip.utils.core.jms.property;

/**
 * Boolean based property
 */
public final class BooleanProperty extends AbstractProperty<Boolean> {

    /**
     * @param name
     */
    public BooleanProperty(String name) {
        super(name);
    }

    @Override
    public PropertyGetter<Boolean> getter() {
        return new BooleanPropertyGetter(name);
    }

    @Override
    public PropertySetter setter(final Boolean value) {
        return new BooleanPropertySetter(name, value);
    }    
}
