/*
 * Long property: each getter() call builds a new LongPropertyGetter for this name, and each setter
 * call builds a LongPropertySetter holding the value.
 */
package fip.utils.core.jms.property;

/**
 * Long based property
 */
public final class LongProperty extends AbstractProperty<Long> {

    /**
     * @param name
     */
    public LongProperty(String name) {
        super(name);
    }

    @Override
    public PropertyGetter<Long> getter() {
        return new LongPropertyGetter(name);
    }

    @Override
    public PropertySetter setter(final Long value) {
        return new LongPropertySetter(name, value);
    }    
}
