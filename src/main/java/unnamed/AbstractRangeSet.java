/*
 * Supplies the bulk, query and Object methods of a range set on top of the primitives a subclass
 * provides: add, remove, rangeContaining, encloses and asRanges. Bulk adds and removes apply one
 * range at a time, in iteration order. clear removes the unbounded range. Equality, hashing and
 * printing all work on the asRanges view.
 */
package unnamed;

import com.google.common.collect.Range;

public abstract class AbstractRangeSet<C extends Comparable> implements RangeSet<C> {
    public abstract void add(Range<C> range);

    public abstract Range<C> rangeContaining(C c);

    public abstract void remove(Range<C> range);

    public void addAll(RangeSet<C> rangeSet) {
        addAll(rangeSet.asRanges());
    }

    public void addAll(Iterable<Range<C>> iterable) {
        for (Range<C> range : iterable) {
            add(range);
        }
    }

    public void clear() {
        remove(Range.all());
    }

    /**
     * A value is contained exactly when rangeContaining returns a non-null range, so subclasses
     * signal absence with null.
     */
    public boolean contains(C c) {
        return rangeContaining(c) != null;
    }

    @Override // unnamed.RangeSet
    public abstract boolean encloses(Range<C> range);

    public boolean enclosesAll(RangeSet<C> rangeSet) {
        return enclosesAll(rangeSet.asRanges());
    }

    /**
     * Stops at the first range that is not enclosed; an empty iterable yields true.
     */
    public boolean enclosesAll(Iterable<Range<C>> iterable) {
        for (Range<C> range : iterable) {
            if (!encloses(range)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Any RangeSet whose asRanges view is equal compares equal, whatever its concrete class, which
     * keeps this in line with the final hashCode below.
     */
    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof RangeSet) {
            return asRanges().equals(((RangeSet) obj).asRanges());
        }
        return false;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        return asRanges().hashCode();
    }

    @Override // unnamed.RangeSet
    public boolean isEmpty() {
        return asRanges().isEmpty();
    }

    @Override // unnamed.RangeSet
    public void removeAll(RangeSet<C> rangeSet) {
        removeAll(rangeSet.asRanges());
    }

    public void removeAll(Iterable<Range<C>> iterable) {
        for (Range<C> range : iterable) {
            remove(range);
        }
    }

    @Override // java.lang.Object
    public final String toString() {
        return asRanges().toString();
    }
}
