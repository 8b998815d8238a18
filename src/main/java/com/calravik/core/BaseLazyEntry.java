package com.calravik.core;

/**
 * Holder of a volatile value which is set while holding the holder's lock.
 */
@Deprecated
class BaseLazyEntry {

    volatile Object value;

    public final Object getValue() {
        return value;
    }

    protected final void setValue(final Object value) {
        // Writers must hold this object's monitor. Readers need no lock because the field is
        // volatile.
        assert Thread.holdsLock(this);

        this.value = value;
    }
}
