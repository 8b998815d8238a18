package com.calravik.core;

/**
 * A type-specific <code>Collection</code>; provides some additional methods
 * that use polymorphism to avoid (un)boxing.
 */

@Deprecated
@SuppressWarnings("UnusedDeclaration")
public interface LongCollection {

	/**
	 * Returns the number of elements in this data structure (its
	 * <i>cardinality</i>).  If this sequence contains more than <code>Integer.MAX_VALUE</code>
	 * elements, returns <code>Integer.MAX_VALUE</code>.
	 *
	 * @return  the number of elements in this data structure.
	 */
	int size();

	/**
	 * Returns <tt>true</tt> if this collection contains no elements
	 * (<tt>size() == 0</tt>).
	 *
	 * @return <tt>true</tt> if this collection contains no elements.
	 */
	boolean isEmpty();

	/**
	 * In LongArrayList, elements are compared with ==.
	 */
	boolean contains(long v);

	/**
	 * LongArrayList returns true for an empty argument, while EMPTY_LIST returns false for any
	 * argument.
	 */
	boolean containsAll(LongCollection c);

	LongIterator iterator();

	long[] toArray();

	long[] toArray(long[] a);

	/**
	 * Mutators return whether this collection changed. EMPTY_LIST throws
	 * UnsupportedOperationException instead.
	 */
	boolean add(long v);

	boolean remove(long v);

	boolean addAll(LongCollection c);

	boolean removeAll(LongCollection c);

	boolean retainAll(LongCollection c);

	void clear();

}
