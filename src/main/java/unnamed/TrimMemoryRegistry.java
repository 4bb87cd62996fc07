/*
 * Lets callers register and unregister a ConfigurationListener for trim-memory notifications.
 */
package unnamed;

public interface TrimMemoryRegistry {
    public void addOnTrimMemoryListener(ConfigurationListener configurationListener);

    public void removeOnTrimMemoryListener(ConfigurationListener configurationListener);
}
