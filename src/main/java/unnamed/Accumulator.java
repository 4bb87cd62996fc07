/*
 * Interface declaring add(long), increment(), and sum() returning a long.
 */
package unnamed;

public interface Accumulator {
    abstract void add(long value);

    abstract void increment();

    abstract long sum();
}
