/*
 * Turns one typed property test into selector text and appends it to the shared SelectorBuilder,
 * which owns the joining and the state checks. Each test writes the property name, an operator,
 * then the value passed through escape, which subclasses override to quote strings or spell
 * booleans. Every test returns the SelectorBuilder, so the caller can go on with or(), and() or
 * build().
 */
package fip.utils.core.jms.property.selector;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;
import static com.google.common.collect.Iterables.transform;
import static fip.utils.core.jms.property.selector.SelectorBuilder.CLOSE_BRACKET;
import static fip.utils.core.jms.property.selector.SelectorBuilder.OPEN_BRACKET;

import com.google.common.base.Function;
import com.google.common.base.Joiner;

import java.util.Arrays;

public class PropertySelectorBuilder<T> {
	private static final char EQUAL = '=';
	private static final String NOT_EQUAL = "<>";
	private static final String IN = " IN ";
	private static final char COMMA = ',';
	private static final String IS_NULL = " IS NULL";
	private static final String IS_NOT_NULL = " IS NOT NULL";

	protected final SelectorBuilder selector;
	protected final String propertyName;

	PropertySelectorBuilder(SelectorBuilder selector, String propertyName) {
		this.selector = selector;
		this.propertyName = propertyName;
	}

	public SelectorBuilder is(T value) {
		checkNotNull(value, "value can not be null here");
		// is(5L) on DDID appends DDID=5. append throws if a condition is already there and no or()
		// or and() came after it.
		return selector.append(new StringBuilder(propertyName).append(EQUAL).append(escape(value)));
	}

	public SelectorBuilder isNot(T value) {
		checkNotNull(value, "value can not be null here");
		return selector.append(new StringBuilder(propertyName).append(NOT_EQUAL).append(escape(value)));
	}
	
	public SelectorBuilder isNull(){
		return selector.append(new StringBuilder(propertyName).append(IS_NULL));
	}
	
	public SelectorBuilder isNotNull(){
		return selector.append(new StringBuilder(propertyName).append(IS_NOT_NULL));
	}

	public SelectorBuilder in(Iterable<T> values) {
		checkNotNull(values, "values can not be null here");
		// An empty set would render name IN (), so it is rejected with IllegalArgumentException
		// before anything is appended.
		checkArgument(values.iterator().hasNext(), "values can not be empty here");
		// transform is lazy, so escape runs for each element while Joiner builds the list, and a
		// null element fails there. For strings a and b the result is NAME IN ('a','b').
		Iterable<String> escapedValues = transform(values, new Function<T, String>() {
			@Override
			public String apply(T input) {
				return escape(input);
			}
		});
		return selector.append(new StringBuilder(propertyName).append(IN).append(OPEN_BRACKET).append(Joiner.on(COMMA).join(escapedValues)).append(CLOSE_BRACKET));
	}

	public SelectorBuilder in(T... values) {
		checkNotNull(values, "values can not be null here");
		// With no varargs the list is empty and the checkArgument above rejects it.
		return in(Arrays.asList(values));
	}

	protected String escape(T value) {
		checkNotNull(value, "value can not be null here");
		return String.valueOf(value);
	}
}
