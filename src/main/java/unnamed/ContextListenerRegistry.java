package unnamed;

/** Registry interface for maintaining {@link ContextAvailableListener} objects. */
public interface ContextListenerRegistry {
/**
 * Remove a provided listener.
 *
 * @param listener The listener to remove.
 */
void removeOnContextAvailableListener(ContextAvailableListener listener);
}
