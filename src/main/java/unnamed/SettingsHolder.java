/*
 * Keeps a single lazily created instance that holds an enabled flag, which starts as false.
 */
package unnamed;

public final class SettingsHolder {

    public static SettingsHolder instance = null;
    public boolean enabled = false;

    public static SettingsHolder getInstance() {
        if(instance==null)
            instance = new SettingsHolder();
        return instance;
    }

}
