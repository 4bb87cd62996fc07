/*
 * Static helpers that order two values with null handling, either directly or through a chain of
 * key selectors. compareBySelectors checks that the selector array is non-empty and then delegates
 * to compareWithSelectors. compareWithSelectors applies each selector to both values and compares
 * the extracted keys with compareNullable.
 */
package unnamed;

/**
 * Various comparison utilities.
 */
public abstract class ComparisonUtils {
	/**
	 * Null sorts before any non-null value, and the same reference (including two nulls) gives 0
	 * without calling compareTo.
	 */
	public static int compareNullable(final Comparable val1, final Comparable val2) {
		if (val1 == val2) return 0;
		if (val1 == null) return -1;
		if (val2 == null) return 1;
		return val1.compareTo(val2);
	}

	/**
	 * An empty selector array throws IllegalArgumentException, so a caller can never get a silent
	 * "equal" from having no keys at all.
	 */
	public static int compareBySelectors(final Object val1, final Object val2, final CloseHandler... selectors) {
		Preconditions4.e(selectors, "selectors");
		if (selectors.length <= 0) {
			throw new IllegalArgumentException("Failed requirement.");
		}
		return compareWithSelectors(val1, val2, selectors);
	}

	public static final int compareWithSelectors(final Object val1, final Object val2, final CloseHandler[] selectors) {
		// Selectors act as tie-breakers in array order, and the first non-zero result wins. For
		// example, with keys (name, age), ("Ann", 30) against ("Ann", 25) ties on name and returns
		// the age comparison, 1.
		for (final CloseHandler selector : selectors) {
			final Comparable val1Key = (Comparable) selector.invoke(val1);
			final Comparable val2Key = (Comparable) selector.invoke(val2);
			final int result = compareNullable(val1Key, val2Key);
			if (result != 0) {
				return result;
			}
		}

		return 0;
	}
}
