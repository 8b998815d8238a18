/*
 * String property: each getter() call builds a new StringPropertyGetter for this name, and each
 * setter call builds a StringPropertySetter holding the value.
 */
package fip.utils.core.jms.property;

/**
 * String based property
 */
public final class StringProperty extends AbstractProperty<String> {

    /**
     * @param name
     */
    public StringProperty(String name) {
        super(name);
    }

    @Override
    public PropertyGetter<String> getter() {
        return new StringPropertyGetter(name);
    }

    @Override
    public PropertySetter setter(final String value) {
        return new StringPropertySetter(name, value);
    }

}
