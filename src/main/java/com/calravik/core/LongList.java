package com.calravik.core;

import java.util.List;

/**
 * A type-specific <code>List</code>; provides index-based access to <code>long</code> values.
 */
@Deprecated
public interface LongList extends LongCollection {

	long get(int index);

	long set(int index, long v);

	void add(int index, long v);

	long remove(int index);

	boolean addAll(int index, LongCollection c);

	int indexOf(long v);

	int lastIndexOf(long v);

	LongList subList(int fromIndex, int toIndex);

	List<Long> toList();

}
