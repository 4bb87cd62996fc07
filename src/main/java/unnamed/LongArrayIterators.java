/*
 * Gives a read-only iterator over a long array. The index starts at 0 and moves up by one for each
 * element; next passes each value through UnsignedLongs and boxes it.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class LongArrayIterators implements Collection, KotlinReadOnlyMarker {

   public static Iterator iteratorOf(final long[] array) {
      return new LongArrayIterators.LongArrayIterator(array);
   }

   public static final class LongArrayIterator implements Iterator, KotlinReadOnlyMarker {
      public final long[] array;
      public int index;

      public LongArrayIterator(long[] array) {
         Preconditions4.checkNotNull(array, "array");
         this.array = array;
      }

      public long nextLong() {
         int current = this.index;
         long[] values = this.array;
         // For a two-element array, the third call finds index 2 and throws NoSuchElementException
         // with the message "2".
         if (current >= values.length) {
            throw new NoSuchElementException(String.valueOf(this.index));
         } else {
            this.index = current + 1;
            return UnsignedLongs.of(values[current]);
         }
      }

      @Override
      public boolean hasNext() {
         int current = this.index;
         long[] values = this.array;
         // Returns false once the index reaches the array length, so an empty array has no
         // elements from the start.
         return current < values.length;
      }

      @Override
      public Object next() {
         return UnsignedLongs.box(this.nextLong());
      }

      @Override
      public void remove() {
         // Removing is always refused, which keeps the array untouched.
         throw new UnsupportedOperationException("Operation is not supported for read-only collection");
      }
   }
}
