/*
 * Base for the typed message properties, keeping the name each subclass passes to the getters and
 * setters it creates.
 */
package fip.utils.core.jms.property;

/**
 * Typed Property
 */
public abstract class AbstractProperty<T> implements Property<T> {

    protected final String name;

    protected AbstractProperty(String name) {
        this.name = name;
    }

    @Override
    public final String getName() {
        return name;
    }
}
