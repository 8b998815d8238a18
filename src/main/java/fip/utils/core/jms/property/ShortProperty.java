/*
 * Short property: each getter() call builds a new ShortPropertyGetter for this name, and each
 * setter call builds a ShortPropertySetter holding the value.
 */
package fip.utils.core.jms.property;

/**
 * Short based property
 */
public final class ShortProperty extends AbstractProperty<Short> {

    /**
     * @param name
     */
    public ShortProperty(String name) {
        super(name);
    }

    @Override
    public PropertyGetter<Short> getter() {
        return new ShortPropertyGetter(name);
    }

    @Override
    public PropertySetter setter(final Short value) {
        return new ShortPropertySetter(name, value);
    }    
}
