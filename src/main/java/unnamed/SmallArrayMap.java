/*
 * Keeps key-value pairs in one flat array searched by linear scan, so each lookup takes time
 * proportional to the size and each insert or removal copies the array. put, putAll and remove
 * resize the array so its length is twice the number of pairs, with null as the empty state, and
 * pairs keep insertion order. put, putAll and setValue reject null keys and values. keySet, values
 * and entrySet return unmodifiable snapshots, though each entry reads its pair from the current
 * array by index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Map backed by one array holding keys at even and values at odd positions.
public class SmallArrayMap<K, V> implements Map<K, V> {
    /**
     * Holds the even slot index of its key; it stays correct only while that pair is not shifted,
     * and remove moves later pairs down by two.
     */
    public class IndexEntry implements Entry<K, V> {
        public final int index;

        public IndexEntry(int index) {
            this.index = index;
        }

        @Override // java.util.Map.Entry
        public boolean equals(Object o) {
            if (!(o instanceof SmallArrayMap.IndexEntry)) {
                return false;
            }
            IndexEntry thisEntry = (IndexEntry) o;
            // Equal only to another IndexEntry with an equal key and value, so entries from two
            // maps holding the same pair compare equal.
            return getKey().equals(thisEntry.getKey()) && getValue().equals(thisEntry.getValue());
        }

        @Override // java.util.Map.Entry
        public K getKey() {
            return (K) SmallArrayMap.entriesOf(SmallArrayMap.this)[this.index];
        }

        @Override // java.util.Map.Entry
        public V getValue() {
            return (V) SmallArrayMap.entriesOf(SmallArrayMap.this)[this.index + 1];
        }

        @Override // java.util.Map.Entry
        public int hashCode() {
            return getKey().hashCode();
        }

        @Override // java.util.Map.Entry
        public V setValue(V object) {
            if (object == null) {
                throw new NullPointerException("Key or value must not be null.");
            }
            V result = getValue();
            // Writes straight into the backing array, so get sees the change.
            SmallArrayMap.this.entries[this.index + 1] = object;
            return result;
        }
    }

    public Object[] entries;

    public static Object[] entriesOf(SmallArrayMap map) {
        return map.entries;
    }

    /**
     * Checks the even slots in order. For example, in [a, 1, b, 2] key b is found at 2 and its
     * value is read at 3; a null key or an empty map gives -1.
     */
    public final int indexOfKey(Object key) {
        if (isEmpty() || key == null) {
            return -1;
        }
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= this.entries.length) {
                return -1;
            }
            if (key.equals(this.entries[i2])) {
                return i2;
            }
            i = i2 + 2;
        }
    }

    /**
     * Scans the odd slots and returns the value's own index, so in [a, 1, b, 2] value 2 gives 3;
     * containsValue uses only its sign.
     */
    public final int indexOfValue(Object value) {
        if (isEmpty() || value == null) {
            return -1;
        }
        int i = 1;
        while (true) {
            int i2 = i;
            if (i2 >= this.entries.length) {
                return -1;
            }
            if (value.equals(this.entries[i2])) {
                return i2;
            }
            i = i2 + 2;
        }
    }

    @Override // java.util.Map
    public void clear() {
        // A null array is the empty state, and isEmpty, size and put all handle it.
        this.entries = null;
    }

    @Override // java.util.Map
    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    @Override // java.util.Map
    public boolean containsValue(Object value) {
        return indexOfValue(value) >= 0;
    }

    @Override // java.util.Map
    public Set<Entry<K, V>> entrySet() {
        if (isEmpty()) {
            return Collections.emptySet();
        }
        // A LinkedHashSet keeps the array order; a fresh set of entries is built on every call.
        Set<Entry<K, V>> result = new LinkedHashSet<>();
        for (int i = 0; i < this.entries.length; i += 2) {
            result.add(new IndexEntry(i));
        }
        return Collections.unmodifiableSet(result);
    }

    @Override // java.util.Map
    public V get(Object key) {
        int indexOfKey = indexOfKey(key);
        if (indexOfKey < 0) {
            return null;
        }
        return (V) this.entries[indexOfKey + 1];
    }

    @Override // java.util.Map
    public boolean isEmpty() {
        return this.entries == null || this.entries.length == 0;
    }

    @Override // java.util.Map
    public Set<K> keySet() {
        if (isEmpty()) {
            return Collections.emptySet();
        }
        Set<K> result = new LinkedHashSet<>();
        int i = 0;
        while (true) {
            int i2 = i;
            if (i2 >= this.entries.length) {
                return Collections.unmodifiableSet(result);
            }
            result.add((K) this.entries[i2]);
            i = i2 + 2;
        }
    }

    @Override // java.util.Map
    public V put(K key, V value) {
        if (key == null || value == null) {
            throw new NullPointerException("Key or value must not be null.");
        }
        if (this.entries == null) {
            this.entries = new Object[]{key, value};
            return null;
        }
        int oldIndex = indexOfKey(key);
        if (oldIndex < 0) {
            // A new key copies the array into one two slots longer, so [a, 1] plus (b, 2) becomes
            // [a, 1, b, 2]; a known key has its value replaced in place.
            int length = this.entries.length;
            Object[] newEntries = new Object[length + 2];
            System.arraycopy(this.entries, 0, newEntries, 0, length);
            newEntries[length] = key;
            newEntries[length + 1] = value;
            this.entries = newEntries;
            return null;
        }
        V oldValue = (V) this.entries[oldIndex + 1];
        this.entries[oldIndex + 1] = value;
        return oldValue;
    }

    @Override // java.util.Map
    public final void putAll(Map<? extends K, ? extends V> map) {
        int i = 0;
        if (this.entries == null || this.entries.length == 0) {
            // An empty map takes the incoming pairs directly, at two slots per entry; the source
            // map's keys are unique, so no duplicate check is needed.
            this.entries = new Object[map.size() << 1];
            for (Entry<? extends K, ? extends V> entry : map.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null) {
                    throw new NullPointerException("Key or value must not be null.");
                }
                this.entries[i] = entry.getKey();
                this.entries[i + 1] = entry.getValue();
                i += 2;
            }
            return;
        }
        int length = this.entries.length;
        // Room is reserved as if every incoming key were new.
        int size = length + (map.size() << 1);
        Object[] newEntries = new Object[size];
        System.arraycopy(this.entries, 0, newEntries, 0, length);
        Iterator<? extends Entry<? extends K, ? extends V>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Entry<? extends K, ? extends V> entry2 = iterator.next();
            if (entry2.getKey() == null || entry2.getValue() == null) {
                throw new NullPointerException("Key or value must not be null.");
            }
            // Lookups use the old array, so only keys present before the call are replaced. For
            // example, [a, 1, b, 2] with {b: 9, c: 3} reserves 8 slots, sets slot 3 to 9, appends
            // c at 4 and 5, and ends at length 6.
            int oldIndex = indexOfKey(entry2.getKey());
            if (oldIndex >= 0) {
                newEntries[oldIndex + 1] = entry2.getValue();
            } else {
                newEntries[length] = entry2.getKey();
                newEntries[length + 1] = entry2.getValue();
                length += 2;
            }
        }
        // Keys that were replaced leave unused slots at the end.
        if (length < size) {
            Object[] truncated = new Object[length];
            System.arraycopy(newEntries, 0, truncated, 0, length);
            newEntries = truncated;
        }
        this.entries = newEntries;
    }

    @Override // java.util.Map
    public V remove(Object key) {
        int oldIndex = indexOfKey(key);
        if (oldIndex < 0) {
            return null;
        }
        V oldValue = (V) this.entries[oldIndex + 1];
        int oldLength = this.entries.length;
        // Removing the only pair returns the map to the null empty state.
        if (oldLength == 2) {
            this.entries = null;
            return oldValue;
        }
        // The slots before and after the pair are copied, closing the gap. For example, removing b
        // (index 2) from [a, 1, b, 2, c, 3] copies [a, 1], then 2 slots from index 4, giving [a,
        // 1, c, 3].
        Object[] newEntries = new Object[oldLength - 2];
        System.arraycopy(this.entries, 0, newEntries, 0, oldIndex);
        System.arraycopy(this.entries, oldIndex + 2, newEntries, oldIndex, (oldLength - oldIndex) - 2);
        this.entries = newEntries;
        return oldValue;
    }

    @Override // java.util.Map
    public int size() {
        if (this.entries == null) {
            return 0;
        }
        // Halves the array length, so 6 slots hold 3 pairs.
        return this.entries.length >> 1;
    }

    @Override // java.util.Map
    public Collection<V> values() {
        if (isEmpty()) {
            return Collections.emptySet();
        }
        List<V> result = new ArrayList<>(this.entries.length >> 1);
        int i = 1;
        while (true) {
            int i2 = i;
            if (i2 >= this.entries.length) {
                return Collections.unmodifiableList(result);
            }
            result.add((V) this.entries[i2]);
            i = i2 + 2;
        }
    }
}
