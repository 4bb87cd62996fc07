package unnamed;

/**
 * Called back when a request ends: whether it succeeded, its status code, and what it returned.
 */
public interface ResultCallback {
    void onResult(boolean success, int statusCode, Object data);
}
