package com.calravik.common.lang;

/**
 * A setting read from the system property of its name as the type of its default value,
 * which can be changed at run time.
 *
 * @param <T> Boolean, Long or String
 */
public final class JmxSystemProperty<T> {

    private final String name;
    private final T defaultValue;
    private volatile T value;

    private JmxSystemProperty(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public static <T> JmxSystemProperty<T> get(String name, T defaultValue) {
        return new JmxSystemProperty<T>(name, defaultValue);
    }

    public T getValue() {
        T result = value;
        return result != null ? result : parse(System.getProperty(name));
    }

    public void setValue(T value) {
        this.value = value;
    }

    @SuppressWarnings("unchecked")
    private T parse(String text) {
        if (text == null) {
            return defaultValue;
        }
        if (defaultValue instanceof Boolean) {
            return (T) Boolean.valueOf(text.trim());
        }
        if (defaultValue instanceof Long) {
            return (T) Long.valueOf(text.trim());
        }
        return (T) text;
    }

    @Override
    public String toString() {
        return name + "=" + getValue();
    }
}
