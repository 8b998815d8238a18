/*
 * Stores primitive long values in a growable array and offers list operations: append, insert,
 * remove by index or value, search, and bulk operations against any LongCollection. Only the first
 * size slots of the backing array hold elements. ensureCapacity grows the array before writes, and
 * removal shifts the tail left. modCount counts structural changes so the inner Iterator can throw
 * ConcurrentModificationException when the list changes behind it. Bulk methods read a
 * LongArrayList source's array directly, use indexed get on random-access LongLists, and iterate
 * otherwise. Serialization writes the capacity and the live elements by hand because the array is
 * transient.
 */
package com.calravik.core;

import com.google.common.base.Preconditions;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * A type-specific array-based <code>List</code>.
 */
@Deprecated
@SuppressWarnings("AssignmentToForLoopParameter")
public class LongArrayList implements LongList, RandomAccess, Cloneable, Serializable {

	private static final long serialVersionUID = 1;

	/**
	 * Shared zero-length array that toArray returns for empty lists, so no array is allocated per
	 * call.
	 */
	private static final long[] DUMMY = new long[0];

	/**
	 * Slots from size up to the array length are spare capacity and may still hold values left by
	 * remove or clear.
	 */
	private transient long[] list;

	private int size;

	/**
	 * Compared by Iterator to detect changes. Being transient, a deserialized list starts it at 0.
	 */
	private transient int modCount;

	private static final LongIterator EMPTY_ITERATOR = new LongIterator() {
		@Override public boolean hasNext() {
			return false;
		}
		@Override public long next() {
			throw new NoSuchElementException();
		}
		@Override public void remove() {
			throw new IllegalStateException();
		}
	};

	/**
	 * Shared immutable empty list. Queries report no elements, every mutator throws
	 * UnsupportedOperationException, and clone returns this same instance.
	 */
	public static final LongList EMPTY_LIST = new LongList() {
		@Override public int size() { return 0; }
		@Override public boolean isEmpty() { return true; }
		@Override public boolean contains(long v) { return false; }
		@Override public boolean containsAll(LongCollection c) { return false; }
		@Override public LongIterator iterator() { return EMPTY_ITERATOR; }
		@Override public long[] toArray() { return DUMMY; }
		@Override public long[] toArray(long[] a) {
			// Marks the end of data the way the class's own toArray(long[]) does, by zeroing the
			// slot after the last element, which here is index 0.
			if (a.length > 0) a[0] = 0L;
			return a;
		}

		@Override public long get(int index) {
			throw new IndexOutOfBoundsException();
		}
		@Override public int indexOf(long v) {
			return -1;
		}
		@Override public int lastIndexOf(long v) {
			return -1;
		}
		@Override public LongList subList(int fromIndex, int toIndex) {
			throw new IndexOutOfBoundsException();
		}
		@Override public List<Long> toList() {
			throw new UnsupportedOperationException();
		}

		@Override public boolean add(long v) {
			throw new UnsupportedOperationException();
		}
		@Override public boolean remove(long v) {
			throw new UnsupportedOperationException();
		}
		@Override public boolean addAll(LongCollection c) {
			throw new UnsupportedOperationException();
		}
		@Override public boolean addAll(int i, LongCollection c) {
			throw new UnsupportedOperationException();
		}
		@Override public boolean removeAll(LongCollection c) {
			throw new UnsupportedOperationException();
		}
		@Override public boolean retainAll(LongCollection c) {
			throw new UnsupportedOperationException();
		}
		@Override public void clear() {
			throw new UnsupportedOperationException();
		}

		@Override public long set(int i, long v) {
			throw new UnsupportedOperationException();
		}
		@Override public void add(int i, long v) {
			throw new UnsupportedOperationException();
		}
		@Override public long remove(int i) {
			throw new UnsupportedOperationException();
		}

		@Override public Object clone() {
			return EMPTY_LIST;
		}

		@Override public String toString() {
			return "[EMPTY LIST]";
		}
	};

	public LongArrayList(int initialCapacity) {
		// Zero is rejected, although the collection constructor and trimToSize can still produce a
		// zero-length array.
		Preconditions.checkArgument(initialCapacity > 0, "initialCapacity=%s", initialCapacity);
		this.list = new long[initialCapacity];
		size = 0;
	}

	public LongArrayList() {
		this(10);
	}

	public LongArrayList(LongCollection c) {
		size = c.size();
		// Adds 10% headroom, computed in long so it cannot overflow and capped at
		// Integer.MAX_VALUE. For example, size 100 gives 110, and size 5 gives 5 because 5.5
		// truncates. Size 0 gives an empty array, which the first add grows to 1.
		list = new long[(int)Math.min(1L * size * 110 / 100, Integer.MAX_VALUE)];
		// A LongArrayList source is copied straight from its backing array. A random-access
		// LongList is read by index, and anything else is iterated.
		if (c instanceof LongArrayList)
			System.arraycopy(((LongArrayList)c).list, 0, list,  0, size);
		else if (c instanceof LongList && c instanceof RandomAccess)
			for (int i = 0; i < size; i++)
				list[i] = ((LongList)c).get(i);
		else {
			int j = 0;
			for (LongIterator i = c.iterator(); i.hasNext(); )
				list[j++] = i.next();
		}
	}

// custom methods

	private void rangeCheck(int i) {
		// Only indexes 0..size-1 are valid, so spare capacity beyond size is never readable or
		// writable through get or set.
		if (i >= size || i < 0)
			throw new IndexOutOfBoundsException("size=" + size + ", i=" + i);
	}

	/**
	 * Shrinks capacity to exactly size. This counts as a structural change, so open iterators fail
	 * on their next use.
	 */
	public void trimToSize() {
		if (size < list.length) {
			modCount++;
			final long[] x = new long[size];
			System.arraycopy(list, 0, x, 0, size);
			list = x;
		}
	}

	private void ensureCapacity(int minCapacity) {
		// Counted even when no growth happens, so every add or insert invalidates open iterators.
		modCount++;
		if (minCapacity <= list.length) return;

		// grow by half, but at least to minCapacity
		int newLength = (int)Math.min(1L * list.length * 3 / 2 + 1, Integer.MAX_VALUE);
		// For example, length 10 normally grows to 10*3/2+1 = 16, but an addAll needing 20 slots
		// takes 20 instead.
		if (minCapacity >= newLength) newLength = minCapacity;
		final long[] x = new long[newLength];
		// Only the live prefix is copied; the new spare slots start at zero.
		System.arraycopy(list, 0, x, 0, size);
		list = x;
	}

// LongCollection methods

	@Override public int size() {
		return size;
	}

	@Override public boolean isEmpty() {
		return size <= 0;
	}

	@Override public boolean contains(long v) {
		return indexOf(v) >= 0;
	}

	/**
	 * An empty argument is always contained. Otherwise each element costs a linear indexOf, so the
	 * work is size times c.size().
	 */
	@Override public boolean containsAll(LongCollection c) {
		int n = c.size();
		if (n <= 0) return true;
		if (c instanceof LongArrayList) {
			for (int i = 0; i < n; i++)
				if (!contains(((LongArrayList)c).list[i]))
					return false;
		}
		else if (c instanceof LongList && c instanceof RandomAccess) {
			for (int i = 0; i < n; i++)
				if (!contains(((LongList)c).get(i)))
					return false;
		}
		else {
			for (LongIterator i = c.iterator(); i.hasNext(); ) {
				if (!contains(i.next()))
					return false;
			}
		}
		return true;
	}

	/**
	 * next is the index to return next, or -1 once exhausted. current is the index last returned,
	 * or -1 when remove is not allowed.
	 */
	private final class Iterator implements LongIterator {
		private int expectedModCount = modCount;
		private int next, current;
		{
			current = -1;
			if (size > 0)
				next = 0;
			else
				next = -1;
		}

		@Override public boolean hasNext() {
			return next >= 0;
		}

		@Override public long next() {
			if (next < 0) throw new NoSuchElementException();
			checkModCount();
			current = next++;
			if (next >= size) next = -1;
			return list[current];
		}

		/**
		 * Removing at current shifts later elements left by one, so next is decremented to keep
		 * pointing at the same following element. For example, after returning index 2 with next
		 * 3, the removal makes next 2. If iteration had ended, next drops from -1 to -2 and
		 * hasNext stays false.
		 */
		@Override public void remove() {
			Preconditions.checkState(current >= 0, "Call next() before remove()");
			checkModCount();
			LongArrayList.this.remove(current);
			current = -1;
			next--;
			// Adopts the modCount raised by the list's remove, so this iterator stays valid while
			// other open iterators fail.
			expectedModCount = modCount;
		}

		private void checkModCount() {
			if (expectedModCount != modCount) throw new ConcurrentModificationException();
		}
	}

	@Override public LongIterator iterator() {
		return new Iterator();
	}

	@Override public long[] toArray() {
		// Empty lists share DUMMY. A full array is cloned in one call; otherwise only the live
		// prefix is copied.
		if (size <= 0) return DUMMY;
		if (size >= list.length)
			return list.clone();
		final long[] x = new long[size];
		System.arraycopy(list, 0, x, 0, size);
		return x;
	}

	@Override public long[] toArray(long[] a) {
		// A too-short array is replaced, so callers must use the returned one. In a longer array
		// the slot after the last element is set to 0, which cannot be told apart from a stored 0.
		if (a.length < size) a = new long[size];
		System.arraycopy(list, 0, a, 0, size);
		if (a.length > size)
			a[size] = 0L;
		return a;
	}

	@Override public boolean add(long v) {
		ensureCapacity(size + 1);
		list[size++] = v;
		return true;
	}

	@Override public boolean remove(long v) {
		for (int i = 0; i < size; i++) {
			if (list[i] == v) {
				// Removes only the first occurrence, through remove(int), so it counts as a
				// structural change.
				remove(i);
				return true;
			}
		}
		return false;
	}

	@Override public boolean addAll(LongCollection c) {
		int n = c.size();
		if (n <= 0) return false;
		ensureCapacity(size + n);
		if (c instanceof LongArrayList)
			System.arraycopy(((LongArrayList)c).list, 0, list, size, n);
		else if (c instanceof LongList && c instanceof RandomAccess) {
			for (int i = 0; i < n; i++)
				list[size + i] = ((LongList)c).get(i);
		}
		else {
			int j = 0;
			for (LongIterator i = c.iterator(); i.hasNext(); )
				list[size + j++] = i.next();
		}
		// size is raised only after the copy, because the write positions size + offset must refer
		// to the old end.
		size += n;
		return true;
	}

	@Override public boolean addAll(int i, LongCollection c) {
		// i may equal size, which appends after the last element.
		if (i > size || i < 0)
			throw new IndexOutOfBoundsException("size=" + size + ", i=" + i);

		int n = c.size();
		if (n <= 0) return false;
		ensureCapacity(size + n);
		// Shifts the tail right by n to open a gap at i, which is then filled. For example, with
		// size 5, i 2 and n 3, elements 2..4 move to 5..7.
		System.arraycopy(list, i, list, i + n, size - i);  // move existing elements

		if (c instanceof LongArrayList)
			System.arraycopy(((LongArrayList)c).list, 0, list, i, n);
		else if (c instanceof LongList && c instanceof RandomAccess) {
			for (int j = 0; j < n; j++)
				list[i + j] = ((LongList)c).get(j);
		}
		else {
			int k = 0;
			for (LongIterator j = c.iterator(); j.hasNext(); )
				list[i + (k++)] = j.next();
		}
		size += n;

		return true;
	}

	@Override public boolean removeAll(LongCollection c) {
		if (c.size() <= 0) return false;
		boolean modified = false;
		for (int i = 0; i < size; i++) {
			if (c.contains(list[i])) {
				modified = true;
				// Stepping i back re-examines the element that shifted into position i. Each
				// removal shifts the tail, so the worst case is quadratic.
				remove(i);
				i--;
			}
		}
		return modified;
	}

	@Override public boolean retainAll(LongCollection c) {
		// Unlike removeAll there is no empty shortcut, so an empty c removes every element.
		boolean modified = false;
		for (int i = 0; i < size; i++) {
			if (!c.contains(list[i])) {
				modified = true;
				remove(i);
				i--;
			}
		}
		return modified;
	}

	@Override public void clear() {
		// Only size resets; the array and its capacity are kept, and old values stay in the
		// now-spare slots.
		size = 0;
		modCount++;
	}

// LongList methods

	@Override public long get(int i) {
		rangeCheck(i);
		return list[i];
	}

	@Override public long set(int i, long v) {
		// Replacing a value is not structural, so modCount is left alone and open iterators
		// continue.
		rangeCheck(i);
		long x = list[i];
		list[i] = v;
		return x;
	}

	@Override public void add(int i, long v) {
		if (i > size || i < 0)
			throw new IndexOutOfBoundsException("size=" + size + ", i=" + i);

		ensureCapacity(size + 1);
		System.arraycopy(list, i, list, i + 1, size - i);  // move existing elements
		list[i] = v;
		size++;
	}

	@Override public long remove(int i) {
		rangeCheck(i);
		long x = list[i];
		// n counts the elements after i; removing the last element needs no shift.
		int n = size - (i + 1);
		if (n > 0)
			System.arraycopy(list, i + 1, list, i, n);  // move elements left
		size--;
		modCount++;
		return x;
	}

	@Override public int indexOf(long v) {
		for (int i = 0; i < size; i++)
			if (list[i] == v)
				return i;
		return -1;
	}

	@Override public int lastIndexOf(long v) {
		// The post-decrement in the condition visits size-1 down to 0.
		for (int i = size; i-- > 0; )
			if (list[i] == v)
				return i;
		return -1;
	}

	@Override
	public LongList subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException();
	}


	@Override
	public List<Long> toList() {
		// Builds a boxed copy, so later changes to this list are not reflected in the result.
		List<Long> result = new ArrayList<Long>();
		for(LongIterator iterator = iterator(); iterator.hasNext();)
		{
			long next = iterator.next();
			result.add(next);
		}
		return result;
	}

// Cloneable, Serializable methods

	@Override public Object clone() {
		try {
			LongArrayList that = (LongArrayList)super.clone();
			// The clone gets its own array of the same capacity, so the two lists never share
			// storage; super.clone already copied size.
			that.list = new long[list.length];
			System.arraycopy(this.list, 0, that.list, 0, size);
			// The clone starts with a fresh change count, independent of this list's iterators.
			that.modCount = 0;
			return that;
		} catch (CloneNotSupportedException neverHappens) {
			throw new AssertionError(neverHappens);
		}
	}

	@Override public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append('[');
		String comma = "";
		for (int i = 0; i < size; i++) {
			buf.append(comma).append(list[i]);
			comma = ", ";
		}
		buf.append(']');
		return buf.toString();
	}

	/**
	 * Saves the state of the <tt>LongArrayList</tt> instance to a stream (that
	 * is, serializes it).
	 *
	 * @serialData The length of the array backing the <tt>LongArrayList</tt>
	 *             instance is emitted (int), followed by all of its elements
	 *             (each a <tt>long</tt>) in the proper order.
	 */
	private void writeObject(ObjectOutputStream s)
	        throws IOException {
		// Write out element count, and any hidden stuff
		s.defaultWriteObject();

		// Write out array length
		s.writeInt(list.length);

		// Write out all elements in the proper order.
		for (int i = 0; i < size; i++)
			s.writeLong(list[i]);
	}

	/**
	 * Reconstitutes the <tt>LongArrayList</tt> instance from a stream (that is,
	 * deserializes it).
	 */
	private void readObject(ObjectInputStream s)
	        throws IOException, ClassNotFoundException {
		// Read in size, and any hidden stuff
		s.defaultReadObject();

		// Read in array length and allocate array
		list = new long[s.readInt()];

		// Read in all elements in the proper order.
		for (int i = 0; i < size; i++)
			list[i] = s.readLong();
	}

}
