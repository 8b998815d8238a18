/*
 * Typed number builder for int properties, with no behaviour beyond its parent's.
 */
package fip.utils.core.jms.property.selector;

public final class IntegerPropertySelectorBuilder extends NumberPropertySelectorBuilder<Integer> {

	IntegerPropertySelectorBuilder(SelectorBuilder selector, String propertyName) {
		super(selector, propertyName);
	}

}
