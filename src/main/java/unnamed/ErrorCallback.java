package unnamed;

/**
 * A CloseHandler whose subclasses must also handle errors in onError.
 */
public abstract class ErrorCallback implements CloseHandler {
    /**
     * Handles an error.
     *
     * @param error the error that occurred
     */
    public abstract void onError(Throwable error);

}
