/*
 * Adds greater-than and less-than comparisons for numeric properties to the equality, IN and null
 * tests inherited from PropertySelectorBuilder.
 */
package fip.utils.core.jms.property.selector;

import static com.google.common.base.Preconditions.checkNotNull;

public class NumberPropertySelectorBuilder<T extends Number> extends PropertySelectorBuilder<T>{
	private static final char MORE = '>';
	private static final char LESS = '<';

	NumberPropertySelectorBuilder(SelectorBuilder selector, String propertyName) {
		super(selector, propertyName);
	}

	public SelectorBuilder more(T value) {
		checkNotNull(value, "value can not be null here");
		// The value is written through its own toString and not through escape, so more(5L) on
		// DDID appends DDID>5.
		return selector.append(new StringBuilder(propertyName).append(MORE).append(value));
	}

	public SelectorBuilder less(T value) {
		checkNotNull(value, "value can not be null here");
		return selector.append(new StringBuilder(propertyName).append(LESS).append(value));
	}
}
