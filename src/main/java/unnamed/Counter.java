/*
 * Mutable long holder; incrementAndGet adds one and returns the new value.
 */
package unnamed;

public class Counter {
    public long value;

    public Counter(long value) {
        this.value = value;
    }

    public long incrementAndGet() {
        return ++value;
    }
}
