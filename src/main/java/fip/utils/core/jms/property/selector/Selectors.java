/*
 * Static entry points that each start a fresh SelectorBuilder. They either return a ChooseProperty
 * or a typed property builder for the caller to finish, or append one equality condition at once.
 * The plural methods loop over their values and join one equality per value with or(), which
 * leaves an empty builder unchanged, so no leading OR appears: ddids(1, 2) builds DDID=1 OR
 * DDID=2. An empty input leaves the builder EMPTY, and its build() returns an empty string.
 */
package fip.utils.core.jms.property.selector;

import static com.google.common.base.Preconditions.checkNotNull;

public final class Selectors {

	private Selectors() {
	}

	/**
	 * Start point for chained selectors: builder().ddid(1).and().mtid(2).build() gives DDID=1 AND
	 * MTID=2.
	 */
	public static ChooseProperty builder() {
		return new ChooseProperty(new SelectorBuilder());
	}

	public static SelectorBuilder longProperty(String propertyName, long value) {
		return new ChooseProperty(new SelectorBuilder()).longProperty(propertyName, value);
	}

	/**
	 * Each element is unboxed for longProperty(String, long), so a null element throws
	 * NullPointerException. Values 1 and 2 for X give X=1 OR X=2.
	 */
	public static SelectorBuilder longProperties(String propertyName, Iterable<Long> values) {
		checkNotNull(values, "values can not be null here");
		SelectorBuilder builder = new SelectorBuilder();
		for (Long value : values) {
			builder.or().longProperty(propertyName, value);
		}
		return builder;
	}

	public static SelectorBuilder stringProperty(String propertyName, String value) {
		return new ChooseProperty(new SelectorBuilder()).stringProperty(propertyName, value);
	}

	public static StringPropertySelectorBuilder stringProperty(String propertyName) {
		return new ChooseProperty(new SelectorBuilder()).stringProperty(propertyName);
	}

	public static LongPropertySelectorBuilder longProperty(String propertyName) {
		return new ChooseProperty(new SelectorBuilder()).longProperty(propertyName);
	}

	/**
	 * Booleans render as keywords, so boooleanProperty("X", true) gives X=TRUE.
	 */
	public static SelectorBuilder boooleanProperty(String propertyName, boolean value) {
		return new ChooseProperty(new SelectorBuilder()).booleanProperty(propertyName, value);
	}

	public static BooleanPropertySelectorBuilder boooleanProperty(String propertyName) {
		return new ChooseProperty(new SelectorBuilder()).booleanProperty(propertyName);
	}

	public static SelectorBuilder ddid(long ddid) {
		return new ChooseProperty(new SelectorBuilder()).ddid(ddid);
	}

	public static SelectorBuilder bpartyId(long bpartyId) {
		return new ChooseProperty(new SelectorBuilder()).bpartyId(bpartyId);
	}

	public static LongPropertySelectorBuilder ddid() {
		return new ChooseProperty(new SelectorBuilder()).ddid();
	}

	public static SelectorBuilder userid(long userid) {
		return new ChooseProperty(new SelectorBuilder()).userId(userid);
	}

	public static LongPropertySelectorBuilder userid() {
		return new ChooseProperty(new SelectorBuilder()).userId();
	}
	
	/**
	 * Varargs form of ddids. With no arguments the builder stays EMPTY.
	 */
	public static SelectorBuilder ddids(long... ddids) {
		SelectorBuilder builder = new SelectorBuilder();
		for (long ddid : ddids) {
			builder.or().ddid(ddid);
		}
		return builder;
	}
	
	public static SelectorBuilder ddids(Iterable<Long> ddids) {
		checkNotNull(ddids, "ddids can not be null here");
		SelectorBuilder builder = new SelectorBuilder();
		// A null element throws NullPointerException when it is unboxed for ddid(long).
		for (Long ddid : ddids) {
			builder.or().ddid(ddid);
		}
		return builder;
	}

	public static SelectorBuilder mtid(long mtid) {
		return new ChooseProperty(new SelectorBuilder()).mtid(mtid);
	}

	public static LongPropertySelectorBuilder mtid() {
		return new ChooseProperty(new SelectorBuilder()).mtid();
	}

	/**
	 * The same or() loop as ddids, over the MTID property. An empty iterable yields an EMPTY
	 * builder.
	 */
	public static SelectorBuilder mtids(Iterable<Long> mtids) {
		checkNotNull(mtids, "mtids can not be null here");
		SelectorBuilder builder = new SelectorBuilder();
		for (Long mtid : mtids) {
			builder.or().mtid(mtid);
		}
		return builder;
	}
	
	public static SelectorBuilder brokerId(long brokerId) {
		return new ChooseProperty(new SelectorBuilder()).brokerId(brokerId);
	}
	
	public static LongPropertySelectorBuilder brokerId() {
		return new ChooseProperty(new SelectorBuilder()).brokerId();
	}
	
	public static SelectorBuilder mmid(long mmid) {
		return new ChooseProperty(new SelectorBuilder()).mmid(mmid);
	}

	public static LongPropertySelectorBuilder mmid() {
		return new ChooseProperty(new SelectorBuilder()).mmid();
	}

	/**
	 * Writes the MMID property name directly, which gives the same text as calling mmid(value) for
	 * each element.
	 */
	public static SelectorBuilder mmids(long... mmids) {
		SelectorBuilder builder = new SelectorBuilder();
		for (long mmid : mmids) {
			builder.or().longProperty("MMID", mmid);
		}
		return builder;
	}

	public static SelectorBuilder accountId(long accountId) {
		return new ChooseProperty(new SelectorBuilder()).accountId(accountId);
	}

	public static LongPropertySelectorBuilder accountId() {
		return new ChooseProperty(new SelectorBuilder()).accountId();
	}

	/**
	 * accountIds of 3 and 4 gives accountID=3 OR accountID=4, with the mixed-case name taken from
	 * ChooseProperty.
	 */
	public static SelectorBuilder accountIds(Iterable<Long> accountIds) {
		checkNotNull(accountIds, "accountIds can not be null here");
		SelectorBuilder builder = new SelectorBuilder();
		for (Long accountId : accountIds) {
			builder.or().accountId(accountId);
		}
		return builder;
	}

}
