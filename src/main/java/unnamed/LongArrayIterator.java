/*
 * Iterates a long array from front to back, with index pointing at the next element to return.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class LongArrayIterator extends LongIterator {
    public final long[] array;
    public int index;

    public LongArrayIterator(long[] array) {
        Preconditions4.checkNotNullParameter(array, "array");
        this.array = array;
    }

    @Override
    public long nextLong() {
        try {
            long[] values = this.array;
            int current = this.index;
            this.index = current + 1;
            return values[current];
        } catch (ArrayIndexOutOfBoundsException e) {
            // Undoes the increment, so a failed call leaves index at the array length and hasNext
            // stays false.
            this.index--;
            throw new NoSuchElementException(e.getMessage());
        }
    }

    @Override
    public boolean hasNext() {
        return this.index < this.array.length;
    }
}
