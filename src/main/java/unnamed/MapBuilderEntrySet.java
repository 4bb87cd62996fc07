/*
 * Presents the entries of a Kotlin MapBuilder as a set view. Size, emptiness, iteration, lookup,
 * single removal and clear all go to the backing builder, so changes made through the view show in
 * the map and the reverse. Adding through the view is rejected. The bulk removeAll and retainAll
 * check the builder's mutability first and then use the inherited implementations.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kotlin.collections.builders.MapBuilder;

public final class MapBuilderEntrySet extends EntrySetBase {
    public final MapBuilder backing;

    @Override
    public int getSize() {
        return this.backing.size();
    }

    public MapBuilderEntrySet(MapBuilder mapBuilder) {
        NullChecks.checkNotNullParameter(mapBuilder, "backing");
        this.backing = mapBuilder;
    }

    @Override
    public Iterator iterator() {
        return this.backing.entriesIterator$kotlin_stdlib();
    }

    @Override
    public boolean add(Object obj) {
        // An argument that is not a Map.Entry fails the cast with ClassCastException before
        // addEntry runs.
        return addEntry((Map.Entry) obj);
    }

    @Override
    public boolean containsEntryImpl(Map.Entry mutableEntry) {
        NullChecks.checkNotNullParameter(mutableEntry, "element");
        return this.backing.containsEntry$kotlin_stdlib(mutableEntry);
    }

    @Override
    public boolean containsAll(Collection collection) {
        NullChecks.checkNotNullParameter(collection, "elements");
        return this.backing.containsAllEntries$kotlin_stdlib(collection);
    }

    @Override
    public void clear() {
        this.backing.clear();
    }

    @Override
    public boolean removeEntry(Map.Entry mutableEntry) {
        NullChecks.checkNotNullParameter(mutableEntry, "element");
        return this.backing.removeEntry$kotlin_stdlib(mutableEntry);
    }

    @Override
    public boolean isEmpty() {
        return this.backing.isEmpty();
    }

    public boolean addEntry(Map.Entry mutableEntry) {
        NullChecks.checkNotNullParameter(mutableEntry, "element");
        // After the null check, this always throws, so entries can only enter through the map
        // itself.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean addAll(Collection collection) {
        NullChecks.checkNotNullParameter(collection, "elements");
        // Even an empty collection is rejected here; only a null argument fails earlier, at the
        // parameter check.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean removeAll(Collection collection) {
        NullChecks.checkNotNullParameter(collection, "elements");
        // A read-only builder is refused here, before the inherited code examines any element.
        this.backing.checkIsMutable$kotlin_stdlib();
        return super.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection collection) {
        NullChecks.checkNotNullParameter(collection, "elements");
        this.backing.checkIsMutable$kotlin_stdlib();
        return super.retainAll(collection);
    }
}
