/*
 * A random source that sends every call to the current thread's ThreadLocalRandom. Because of
 * that, one instance can be shared across threads.
 */
package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

public final class ThreadLocalRandomImpl extends RandomBase {

    @Override
    public Random getImpl() {
        Random impl = ThreadLocalRandom.current();
        Preconditions4.checkNotNullExpression(impl, "current()");
        return impl;
    }

    @Override
    public double nextDouble(double until) {
        // A bound that is not positive makes ThreadLocalRandom throw IllegalArgumentException.
        return ThreadLocalRandom.current().nextDouble(until);
    }

    @Override
    public int nextInt(int from, int until) {
        // The lower bound is inclusive and the upper exclusive; from >= until throws
        // IllegalArgumentException.
        return ThreadLocalRandom.current().nextInt(from, until);
    }

    @Override
    public long nextLong(long from, long until) {
        return ThreadLocalRandom.current().nextLong(from, until);
    }

    @Override
    public long nextLong(long until) {
        return ThreadLocalRandom.current().nextLong(until);
    }
}
