package unnamed;

public abstract class LibraryVersion {

    // Returns null when the version class is not available at runtime
    public static String getVersionName() {
        try {
            // Only NoClassDefFoundError is caught; other failures propagate.
            return Version.initial.toString();
        } catch (NoClassDefFoundError ignored) {
        }
        return null;
    }
}
