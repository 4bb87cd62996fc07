package unnamed;

import java.util.HashSet;
import java.util.Set;

/**
 * A target matches when any path in the set is a prefix of it.
 */
public final class FieldMask {

	/**
	 * Matches nothing, because matchesAny over an empty set always returns false.
	 */
	public static FieldMask EMPTY = FieldMask.of(new HashSet<>());

	/**
	 * Creates a new {@link FieldMask} from the provided fields.
	 */
	public static FieldMask of(Set<FieldPath> fields) {
		return new FieldMask(fields);
	}

	/**
	 * Returns {@code true} if one of the field paths of this mask covers {@code target}.
	 */
	public boolean matchesAny(FieldPath target) {
		for (FieldPath maskEntry : this.fields) {
			if (maskEntry.isPrefixOf(target)) {
				return true;
			}
		}
		return false;
	}

	/** Returns the set of {@link FieldPath} that define this mask. */
	public Set<FieldPath> getFields() {
		return fields;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		FieldMask other = (FieldMask) o;
		return this.fields.equals(other.fields);
	}

	@Override
	public int hashCode() {
		return fields.hashCode();
	}

	@Override
	public String toString() {
		return "FieldMask{" + "mask=" + fields.toString() + '}';
	}

	/** {@link FieldMask} constructor. */
	public FieldMask(Set<FieldPath> fields) {
		// The set is stored as given, so later changes to it change this mask's matches and hash.
		this.fields = fields;
	}

	public final Set<FieldPath> fields;
}
