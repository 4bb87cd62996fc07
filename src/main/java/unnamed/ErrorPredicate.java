/*
 * Declares two boolean checks, one over a Throwable and one over any value.
 */
package unnamed;

public interface ErrorPredicate extends AsyncResult {
    boolean isRetryableError(Throwable error);
    boolean isRetryableValue(Object error);
}
