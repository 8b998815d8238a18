package fip.utils.core.util;

import com.google.common.base.Preconditions;

import java.io.Serializable;
import java.util.Comparator;

/**
 * <p>
 * Do not depend on strange comparators in a way they should work
 * </p>
 * 
 * <p>
 * nulls-last and nulls-first are tend to return 1/-1 for null comparisons which might not be suitable for your
 * scenario, this comparator will return default value for nulls comparisons
 * </p>
 * 
 * @param <T> The type of the objects compared by this comparator
 */
public class NullsAreDefaultComparator<T> implements Comparator<T>, Serializable {
	private static final long serialVersionUID = 5651048214250336512L;

	private final Comparator<T> real;
	private final T defaultValue;

	/**
	 * Constructs a new instance
	 * 
	 * @param defaultValue the value used instead of nulls
	 * @param comparator   the real comparator
	 */
	public NullsAreDefaultComparator(T defaultValue, Comparator<T> comparator) {
		// Serialization also needs the comparator to be serializable, since it is kept as a field.
		this.defaultValue = Preconditions.checkNotNull(defaultValue, "defaultValue can not be null here");
		real = Preconditions.checkNotNull(comparator, "comparator can not be null here");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int compare(T a, T b) {
		if (a == null) {
			// Two nulls are equal without consulting the real comparator. A lone null stands in as
			// defaultValue, so it ties with an actual defaultValue.
			return b == null ? 0 : real.compare(defaultValue, b);
		}
		if (b == null) {
			return real.compare(a, defaultValue);
		}

		return real.compare(a, b);
	}

}
