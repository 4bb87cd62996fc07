/*
 * Answers data corruption by rethrowing the given CorruptionException unchanged, so
 * handleCorruption never returns a replacement value.
 */
package unnamed;

import androidx.datastore.core.CorruptionException;

public final class ThrowingCorruptionHandler implements DataCorruptionHandler {
    @Override
    public Object handleCorruption(CorruptionException e, SuspendContinuation continuation) {
        throw sneakyThrow(e);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
