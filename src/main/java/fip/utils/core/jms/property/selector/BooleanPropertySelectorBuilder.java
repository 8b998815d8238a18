/*
 * Renders boolean property conditions as the selector keywords TRUE or FALSE, and turns a
 * not-equal test into an equality test on the negated value.
 */
package fip.utils.core.jms.property.selector;

import static com.google.common.base.Preconditions.checkNotNull;

public class BooleanPropertySelectorBuilder extends PropertySelectorBuilder<Boolean> {
	BooleanPropertySelectorBuilder(SelectorBuilder selector, String propertyName) {
		super(selector, propertyName);
	}

	@Override
	protected String escape(Boolean value) {
		checkNotNull(value, "value can not be null here");
		return value ? "TRUE" : "FALSE";
	}

	@Override
	public SelectorBuilder isNot(Boolean value) {
		checkNotNull(value, "value can not be null here");
		// So isNot(true) appends name=FALSE rather than a <> clause.
		return is(!value);
	}
}
