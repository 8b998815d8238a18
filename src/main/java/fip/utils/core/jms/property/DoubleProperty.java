/*
 * Double property: each getter() call builds a new DoublePropertyGetter for this name, and each
 * setter call builds a DoublePropertySetter holding the value.
 */
package fip.utils.core.jms.property;

/**
 * Double based property
 */
public final class DoubleProperty extends AbstractProperty<Double> {

    /**
     * @param name
     */
    public DoubleProperty(String name) {
        super(name);
    }

    @Override
    public PropertyGetter<Double> getter() {
        return new DoublePropertyGetter(name);
    }

    @Override
    public PropertySetter setter(final Double value) {
        return new DoublePropertySetter(name, value);
    }    
}
