/*
 * Routes the untyped contains and remove of a set of map entries to typed abstract hooks,
 * returning false for anything that is not a Map.Entry.
 */
package unnamed;

import java.util.Map;

/**
 * Provides a basic implementation of [Set] for abstract set of [Map.Entry] elements.
 */
public abstract class EntrySetBase extends AbstractEntrySet {
    public final boolean containsEntry(Map.Entry element) {
        // Null is rejected here before the hook runs; through contains, a null fails the
        // instanceof test first and just yields false.
        Preconditions4.checkNotNullParameter(element, "element");
        return containsEntryImpl(element);
    }

    public abstract boolean containsEntryImpl(Map.Entry entry);

    @Override
    public final boolean contains(Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        return containsEntry((Map.Entry) o);
    }

    @Override
    public final boolean remove (Object o) {
        if (!(o instanceof Map.Entry)) {
            return false;
        }
        return removeEntry((Map.Entry) o);
    }

    public abstract boolean removeEntry(Map.Entry entry);
}
