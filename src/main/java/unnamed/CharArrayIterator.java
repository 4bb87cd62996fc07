/*
 * Iterates a char array in order, with index marking the next position to read.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class CharArrayIterator extends CharIterator {

    public final char[] array;
    public int index;

    public CharArrayIterator(char[] array) {
        this.array = array;
    }

    @Override
    public char nextChar() {
        try {
            char[] array = this.array;
            int index = this.index;
            this.index = index + 1;
            return array[index];
        } catch (ArrayIndexOutOfBoundsException ind) {
            // Undoes the increment made before the failing read, so index stays at array.length
            // and hasNext keeps returning false.
            this.index--;
            throw new NoSuchElementException(ind.getMessage());
        }
    }

    @Override
    public boolean hasNext() {
        return this.index < this.array.length;
    }
}
