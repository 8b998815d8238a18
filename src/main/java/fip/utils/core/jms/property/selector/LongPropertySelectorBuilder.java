/*
 * Typed number builder for long properties, returned by the named ID shortcuts.
 */
package fip.utils.core.jms.property.selector;

public final class LongPropertySelectorBuilder extends NumberPropertySelectorBuilder<Long> {

	LongPropertySelectorBuilder(SelectorBuilder selector, String propertyName) {
		super(selector, propertyName);
	}

}
