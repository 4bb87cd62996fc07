/*
 * Extends com.google.common.collect.l with a doubly linked list threaded through entry indices.
 * Each entry's neighbors live in one long of links, read and written by getPrev, getNext, setPrev
 * and setNext. link joins two indices and moves headIndex or tailIndex when either side is the end
 * marker -2. o appends at the tail, p unlinks an entry and gives its slot the last entry's links,
 * and e then s walk in insertion order, reporting the end as -1.
 */
package unnamed;

import java.util.Arrays;

public class LinkedIndexTable extends com.google.common.collect.l {
    // Each entry packs the previous index in the high 32 bits and the next index in the low 32 bits.
    public transient long[] links;
    /**
     * Index of the last linked entry, or -2 when the list is empty.
     */
    public transient int tailIndex;
    /**
     * Index of the first linked entry, or -2 when the list is empty.
     */
    public transient int headIndex;

    public LinkedIndexTable(int capacity) {
        this(capacity, 1.0f);
    }

    public final int getPrev(int index) {
        return (int) (this.links[index] >>> 32);
    }

    public final int getNext(int index) {
        return (int) this.links[index];
    }

    /**
     * The shift alone drops the sign-extended upper bits of prev, so the low half is kept.
     * Example: on a slot holding -1, setPrev(i, 3) leaves getPrev 3 and getNext -1.
     */
    public final void setPrev(int index, int prev) {
        long[] links = this.links;
        links[index] = (4294967295L & links[index]) | (((long) prev) << 32);
    }

    /**
     * The mask on next is needed because a negative value such as -2 would otherwise sign-extend
     * into the prev half and overwrite it.
     */
    public final void setNext(int index, int next) {
        long[] links = this.links;
        links[index] = (links[index] & ~4294967295L) | (((long) next) & 4294967295L);
    }

    /**
     * Either side may be -2: a prev of -2 makes next the new head, and a next of -2 makes prev the
     * new tail.
     */
    public final void link(int prev, int next) {
        if (prev == -2) {
            this.headIndex = next;
        } else {
            setNext(prev, next);
        }
        if (next == -2) {
            this.tailIndex = prev;
        } else {
            setPrev(next, prev);
        }
    }

    /**
     * Only the end markers are reset here; links keeps its old contents.
     */
    @Override // com.google.common.collect.l
    public void a() {
        super.a();
        this.headIndex = -2;
        this.tailIndex = -2;
    }

    /**
     * Maps the internal -2 end marker to -1, so an empty list starts its walk at -1.
     */
    @Override // com.google.common.collect.l
    public int e() {
        int head = this.headIndex;
        if (head == -2) {
            return -1;
        }
        return head;
    }

    @Override // com.google.common.collect.l
    public void n(int expectedSize, float loadFactor) {
        super.n(expectedSize, loadFactor);
        this.headIndex = -2;
        this.tailIndex = -2;
        long[] links = new long[expectedSize];
        this.links = links;
        // The int -1 widens to a long with all bits set, so every untouched slot reads -1 as both
        // prev and next.
        Arrays.fill(links, -1);
    }

    @Override // com.google.common.collect.l
    public void o(int entryIndex, Object key, int hash, int mask) {
        super.o(entryIndex, key, hash, mask);
        // The first call uses the old tail, and it must run before the second call makes
        // entryIndex the tail. On an empty list the old tail is -2, so entryIndex also becomes the
        // head.
        link(this.tailIndex, entryIndex);
        link(entryIndex, -2);
    }

    @Override // com.google.common.collect.l
    public void p(int index) {
        int lastIndex = C() - 1;
        // Unlinking comes first, so when the last entry neighbours index, its links already skip
        // index before they are copied.
        link(getPrev(index), getNext(index));
        if (index < lastIndex) {
            // When index is not the last slot, the neighbours of the entry at lastIndex are
            // repointed to index, and index takes over its prev and next. All of this runs before
            // super.p(index).
            link(getPrev(lastIndex), index);
            link(index, getNext(lastIndex));
        }
        super.p(index);
    }

    @Override // com.google.common.collect.l
    public int s(int index) {
        // Example: for a list 4 -> 0 -> 7, s(0) returns 7 and s(7) returns -1, because 7's next is
        // -2.
        int next = getNext(index);
        if (next == -2) {
            return -1;
        }
        return next;
    }

    @Override // com.google.common.collect.l
    public int t(int index, int replacement) {
        // Returns replacement when index equals C(); otherwise index passes through unchanged.
        return index == C() ? replacement : index;
    }

    @Override // com.google.common.collect.l
    public void y(int newCapacity) {
        super.y(newCapacity);
        long[] oldLinks = this.links;
        int length = oldLinks.length;
        long[] copyOf = Arrays.copyOf(oldLinks, newCapacity);
        this.links = copyOf;
        // Only the newly added slots are filled with -1, which matches what n sets up, and
        // existing links are kept.
        Arrays.fill(copyOf, length, newCapacity, -1L);
    }

    public LinkedIndexTable(int capacity, float loadFactor) {
        super(capacity, loadFactor);
    }
}
