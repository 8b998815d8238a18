/*
 * Quotes string values as selector literals, so is, isNot and in compare text.
 */
package fip.utils.core.jms.property.selector;

import static fip.utils.core.jms.property.selector.SelectorBuilder.APOSTROPHE;

public final class StringPropertySelectorBuilder extends PropertySelectorBuilder<String> {

	StringPropertySelectorBuilder(SelectorBuilder selector, String propertyName) {
		super(selector, propertyName);
	}

	/**
	 * A null value fails in super.escape before replace runs. The text it's becomes 'it''s'.
	 */
	@Override
	protected String escape(String value) {
		// quotes inside a selector string literal are doubled
		return APOSTROPHE + super.escape(value).replace("'", "''") + APOSTROPHE;
	}
}
