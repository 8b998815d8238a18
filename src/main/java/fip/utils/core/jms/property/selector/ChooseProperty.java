/*
 * Picks which message property the next condition tests, and binds the typed builder it returns to
 * one shared SelectorBuilder. Each one-argument method returns a builder for any kind of test.
 * Each two-argument form appends an equality at once and hands back the SelectorBuilder for
 * chaining. The named shortcuts fix the property name: ddid(7) appends DDID=7 and userId(3)
 * appends USERID=3.
 */
package fip.utils.core.jms.property.selector;

public final class ChooseProperty {

	/**
	 * Every builder made here appends to this same instance. After one condition is appended,
	 * another append throws until or() or and() is called, which yields a new ChooseProperty.
	 */
	private final SelectorBuilder selector;

	ChooseProperty(SelectorBuilder selector) {
		this.selector = selector;
	}

	public LongPropertySelectorBuilder longProperty(String propertyName) {
		return new LongPropertySelectorBuilder(selector, propertyName);
	}

	public SelectorBuilder longProperty(String propertyName, long value) {
		return longProperty(propertyName).is(value);
	}

	public IntegerPropertySelectorBuilder intProperty(String propertyName) {
		return new IntegerPropertySelectorBuilder(selector, propertyName);
	}

	public SelectorBuilder intProperty(String propertyName, int value) {
		return intProperty(propertyName).is(value);
	}

	public StringPropertySelectorBuilder stringProperty(String propertyName) {
		return new StringPropertySelectorBuilder(selector, propertyName);
	}

	public SelectorBuilder stringProperty(String propertyName, String value) {
		return stringProperty(propertyName).is(value);
	}

	public BooleanPropertySelectorBuilder booleanProperty(String propertyName) {
		return new BooleanPropertySelectorBuilder(selector, propertyName);
	}

	/**
	 * The primitive is boxed for is, so true renders as name=TRUE.
	 */
	public SelectorBuilder booleanProperty(String propertyName, boolean value) {
		return booleanProperty(propertyName).is(value);
	}

	public LongPropertySelectorBuilder ddid() {
		return longProperty("DDID");
	}

	public SelectorBuilder ddid(long ddid) {
		return longProperty("DDID", ddid);
	}

	public LongPropertySelectorBuilder userId() {
		return longProperty("USERID");
	}

	public SelectorBuilder userId(long userId) {
		return longProperty("USERID", userId);
	}

	public LongPropertySelectorBuilder mtid() {
		return longProperty("MTID");
	}

	public SelectorBuilder mtid(long mtid) {
		return longProperty("MTID", mtid);
	}

	public LongPropertySelectorBuilder mmid() {
		return longProperty("MMID");
	}

	public SelectorBuilder mmid(long mmid) {
		return longProperty("MMID", mmid);
	}
	
	/**
	 * Same property as stringProperty("APP_NAME"). The value is quoted, so application("a'b")
	 * appends APP_NAME='a''b'.
	 */
	public StringPropertySelectorBuilder application() {
		return new StringPropertySelectorBuilder(selector, "APP_NAME");
	}

	public SelectorBuilder application(String value) {
		return stringProperty("APP_NAME").is(value);
	}

	/**
	 * The property name keeps its mixed case, so brokerId(12) appends brokerID=12.
	 */
	public LongPropertySelectorBuilder brokerId() {
		return longProperty("brokerID");
	}

	public SelectorBuilder brokerId(long brokerId) {
		return longProperty("brokerID", brokerId);
	}

	public LongPropertySelectorBuilder accountId() {
		return longProperty("accountID");
	}

	public SelectorBuilder accountId(long accountId) {
		return longProperty("accountID", accountId);
	}
	
	public IntegerPropertySelectorBuilder messageType() {
		return intProperty("MESSAGE_TYPE");
	}

	public SelectorBuilder messageType(int messageType) {
		return intProperty("MESSAGE_TYPE", messageType);
	}

	/**
	 * BPARTY_ID has only this value form here, and it appends BPARTY_ID=value directly.
	 */
	public SelectorBuilder bpartyId(long bpartyId) {
		return longProperty("BPARTY_ID").is(bpartyId);
	}
}
