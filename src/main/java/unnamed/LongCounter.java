/*
 * Contract for a long counter supporting add, increment and sum.
 */
package unnamed;

public interface LongCounter {
  void add(long striped);

  long sum();

  void increment();
}
