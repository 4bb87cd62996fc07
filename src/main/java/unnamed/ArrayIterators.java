package unnamed;

import java.util.Iterator;

public abstract class ArrayIterators {

	/** Returns an iterator across the elements contained in {@code array}. */
	public static final Iterator arrayIterator(Object[] array) {
		Preconditions4.checkNotNullParameter(array, "array");
		// The iterator is raw, so callers cast each element themselves.
		return new ArrayIterator(array);
	}
}
