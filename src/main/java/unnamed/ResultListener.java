package unnamed;

/**
 * Receives a single result value.
 *
 * @param <T> type of the result.
 */
public interface ResultListener<T> {

    /**
     * Handles the result.
     *
     * @param result the result value.
     */
    void onResult(T result);
}
