package com.calravik.core;

/**
 * A type-specific <code>Iterator</code> over <code>long</code> values.
 */
@Deprecated
public interface LongIterator {

	boolean hasNext();

	long next();

	void remove();

}
