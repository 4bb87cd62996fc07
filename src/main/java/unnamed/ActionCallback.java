package unnamed;

/**
 * Called back with the outcome of a user action or task; what the object holds depends on the caller.
 */
public interface ActionCallback {
    void onAction(Object data);
}
