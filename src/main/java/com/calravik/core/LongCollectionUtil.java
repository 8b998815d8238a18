/*
 * Converts between the project's LongMap, HPPC primitive containers and java.util collections. The
 * wrap overloads return live views that read through to their source. newHashMap, newOpenHashMap
 * and oldLongHashMap instead copy every entry into a new map sized to the source.
 * LongCollectionWrapper presents a Collection<Long> as an HPPC LongCollection. The other private
 * wrappers present HPPC indexed containers, cursor iterators and object containers as standard
 * Lists, Iterables, Iterators and Collections, unwrapping each cursor's value.
 */
package com.calravik.core;

import com.carrotsearch.hppc.LongIndexedContainer;
import com.carrotsearch.hppc.LongLookupContainer;
import com.carrotsearch.hppc.LongObjectHashMap;
import com.carrotsearch.hppc.LongObjectMap;
import com.carrotsearch.hppc.ObjectContainer;
import com.carrotsearch.hppc.cursors.LongCursor;
import com.carrotsearch.hppc.cursors.LongObjectCursor;
import com.carrotsearch.hppc.cursors.ObjectCursor;
import com.carrotsearch.hppc.predicates.LongPredicate;
import com.carrotsearch.hppc.procedures.LongProcedure;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterators;
import com.google.common.primitives.Longs;

import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LongCollectionUtil {

	private LongCollectionUtil() {
	}

	public static <V> Map<Long, V> wrap(final LongMap<V> map) {
		// Only entrySet is supplied, so AbstractMap answers get and containsKey by scanning
		// entries and rejects put. Each entry is copied into an immutable pair during iteration.
		return new AbstractMap<Long, V>() {
			@Override
			public Set<Entry<Long, V>> entrySet() {
				return new AbstractSet<Entry<Long, V>>() {
					@Override
					public Iterator<Entry<Long, V>> iterator() {
						return Iterators.transform(map.entrySet().iterator(),
								new Function<LongMap.Entry<V>, Entry<Long, V>>() {
									@Override
									public Entry<Long, V> apply(LongMap.Entry<V> input) {
										return new SimpleImmutableEntry<Long, V>(input.getKey(), input.getValue());
									}
								});
					}

					@Override
					public int size() {
						return map.size();
					}
				};
			}
		};
	}

	public static com.carrotsearch.hppc.LongCollection wrap(final Collection<Long> collection) {
		return new LongCollectionWrapper(collection);
	}

	public static List<Long> wrap(final LongIndexedContainer longList) {
		return new LongListWrapper(longList);
	}

	public static <T> HashMap<Long, T> newHashMap(LongObjectMap<T> map) {
		// Sized from the source so the copy does not rehash while filling.
		HashMap<Long, T> result = new HashMap<Long, T>(map.size());
		for (final Iterator<LongObjectCursor<T>> iterator = map.iterator(); iterator.hasNext(); ) {
			final LongObjectCursor<T> cursor = iterator.next();
			result.put(cursor.key, cursor.value);
		}
		return result;
	}

	public static <T> LongObjectHashMap<T> newOpenHashMap(Map<Long, T> map) {
		LongObjectHashMap<T> result = new LongObjectHashMap<T>(map.size());
		for (final Map.Entry<Long, T> entry : map.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public static <T> LongObjectHashMap<T> newOpenHashMap(LongMap<T> map) {
		LongObjectHashMap<T> result = new LongObjectHashMap<T>(map.size());
		for (final LongMap.Entry<T> entry : map.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public static <T> LongHashMap<T> oldLongHashMap(LongObjectMap<T> map) {
		LongHashMap<T> result = new LongHashMap<T>(map.size());
		for (final Iterator<LongObjectCursor<T>> iterator = map.iterator(); iterator.hasNext(); ) {
			final LongObjectCursor<T> cursor = iterator.next();
			result.put(cursor.key, cursor.value);
		}
		return result;
	}

	public static <T> Iterable<T> wrap(final Iterable<ObjectCursor<T>> iterable) {
		return new IterableCursorWrapper<T>(iterable);
	}

	public static <T> Iterator<T> wrap(final Iterator<ObjectCursor<T>> iterator) {
		return new IteratorCursorWrapper<T>(iterator);
	}

	public static <T> Collection<T> wrap(final ObjectContainer<T> container) {
		return new ObjectContainerWrapper<T>(container);
	}


	/**
	 * Every method acts on the delegate collection, boxing or unboxing long values on each call.
	 */
	private static class LongCollectionWrapper implements com.carrotsearch.hppc.LongCollection{
		private final Collection<Long> delegate;

		private LongCollectionWrapper(Collection<Long> delegate) {
			this.delegate = Preconditions.checkNotNull(delegate, "delegate can not be null here");
		}

		@Override
		public int removeAll(long e) {
			int count = 0;
			// Collection.remove drops one occurrence per call, so looping until it returns false
			// removes and counts every copy. For example, a delegate [3, 3, 5] with e=3 returns 2.
			while(delegate.remove(e))
			{
				count++;
			}
			return count;
		}

		@Override
		public int removeAll(final LongLookupContainer c) {
			// Both lookup-container forms funnel into removeAll(LongPredicate); retainAll just
			// negates the test.
			return removeAll(new LongPredicate() {
				@Override
				public boolean apply(long k) {
					return c.contains(k);
				}
			});
		}

		@Override
		public int retainAll(final LongLookupContainer c) {
			return removeAll(new LongPredicate() {
				@Override
				public boolean apply(long k) {
					return !c.contains(k);
				}
			});
		}

		@Override
		public int retainAll(final LongPredicate predicate) {
			return removeAll(new LongPredicate() {
				@Override
				public boolean apply(long value) {
					return !predicate.apply(value);
				}
			});
		}

		@Override
		public int removeAll(LongPredicate predicate) {
			int count = 0;
			for (final Iterator<Long> iterator = delegate.iterator(); iterator.hasNext(); ) {
				if (predicate.apply(iterator.next()))
				{
					// Removing through the iterator keeps the delegate's own iteration valid while
					// it is being walked.
					iterator.remove();
					count++;
				}
			}
			return count;
		}

		@Override
		public <T extends LongProcedure> T forEach(T procedure) {
			for (final Long value : delegate) {
				procedure.apply(value);
			}
			return procedure;
		}

		@Override
		public <T extends LongPredicate> T forEach(T predicate) {
			for (final Iterator<Long> iterator = delegate.iterator(); iterator.hasNext(); ) {
				// Stops at the first element the predicate rejects. The predicate is returned so
				// callers can read any state it gathered.
				if (!predicate.apply(iterator.next()))
					break;
			}
			return predicate;
		}

		@Override
		public Iterator<LongCursor> iterator() {
			return Iterators.transform(delegate.iterator(), new Function<Long, LongCursor>() {
				// One cursor is reused for every element, so a cursor kept from an earlier step
				// shows the latest value. index starts at -1 so the first element gets 0.
				private final LongCursor cursor = new LongCursor();
				{
					cursor.index = -1;
				}

				@Override
				public LongCursor apply(Long input) {
					cursor.value = input;
					cursor.index++;
					return cursor;
				}
			});
		}

		@Override
		public void clear() {
			delegate.clear();
		}

		@Override
		public void release() {
			// Releasing only clears the delegate.
			clear();
		}

		@Override
		public boolean contains(long e) {
			return delegate.contains(e);
		}

		@Override
		public int size() {
			return delegate.size();
		}

		@Override
		public boolean isEmpty() {
			return delegate.isEmpty();
		}

		@Override
		public long[] toArray() {
			return Longs.toArray(delegate);
		}
	}

	/**
	 * AbstractList makes this view read-only: its mutators throw UnsupportedOperationException.
	 * Each get boxes the stored long.
	 */
	private static class LongListWrapper extends AbstractList<Long> {
		private final LongIndexedContainer longList;

		private LongListWrapper(LongIndexedContainer longList) {
			this.longList = Preconditions.checkNotNull(longList, "longList can not be null here");
		}

		@Override
		public Long get(int index) {
			return longList.get(index);
		}

		@Override
		public int size() {
			return longList.size();
		}
	}

	private static class IteratorCursorWrapper<T> implements Iterator<T> {
		private final Iterator<ObjectCursor<T>> iterator;

		private IteratorCursorWrapper(Iterator<ObjectCursor<T>> iterator) {
			this.iterator = Preconditions.checkNotNull(iterator, "iterator can not be null here");
		}

		@Override
		public boolean hasNext() {
			return iterator.hasNext();
		}

		@Override
		public T next() {
			// Only the cursor's value is returned; its index is dropped.
			return iterator.next().value;
		}

		@Override
		public void remove() {
			iterator.remove();
		}
	}

	private static class IterableCursorWrapper<T> implements Iterable<T> {
		private final Iterable<ObjectCursor<T>> iterable;

		private IterableCursorWrapper(Iterable<ObjectCursor<T>> iterable) {
			this.iterable = Preconditions.checkNotNull(iterable, "iterable can not be null here");
		}

		@Override
		public Iterator<T> iterator() {
			// Each call wraps a fresh iterator from the source, so iterations are independent.
			return new IteratorCursorWrapper<T>(iterable.iterator());
		}
	}

	private static class ObjectContainerWrapper<T> extends AbstractCollection<T> {
		private final ObjectContainer<T> conatainer;

		private ObjectContainerWrapper(ObjectContainer<T> container) {
			this.conatainer = Preconditions.checkNotNull(container, "container can not be null here");
		}

		@Override
		public Iterator<T> iterator() {
			// contains, toArray and the other read methods come from AbstractCollection walking
			// this adapter.
			return wrap(conatainer.iterator());
		}

		@Override
		public int size() {
			return conatainer.size();
		}
	}

}
