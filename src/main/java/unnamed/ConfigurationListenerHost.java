package unnamed;

/**
 * Represents an object that holds one or more {@link ConfigurationListener}
 * objects that can be
 * notified when the system configuration changes.
 */
public interface ConfigurationListenerHost {
	/**
	 * Adds a listener that is told of configuration changes; remove it with the matching method.
	 */
	void addOnConfigurationChangedListener(ConfigurationListener value);

	void removeOnConfigurationChangedListener(ConfigurationListener value);
}
