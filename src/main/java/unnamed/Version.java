/*
 * Version of three components, each 0 to 255, packed into one int code that drives ordering,
 * equality and hashing; toString prints major.minor.patch.
 */
package unnamed;

public final class Version implements Comparable<Version> {
    public static final Companion COMPANION = new Companion(null);
    public static final Version initial = Versions.getVersion();
    public final int code;
    public final int major;
    public final int minor;
    public final int patch;

    public Version(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.code = packVersion(major, minor, patch);
    }

    public int compareVersion(Version version) {
        ArgumentChecks.checkNotNull(version, "other");
        // Plain subtraction cannot overflow because codes lie between 0 and 16777215; for example,
        // 1.2.3 against 1.3.0 gives 66051 - 66304 = -253.
        return this.code - version.code;
    }

    /**
     * Each component gets its own byte, so 1.2.3 packs to 65536 + 512 + 3 = 66051. A component
     * outside 0..255, such as 256 or -1, makes the constructor throw IllegalArgumentException.
     */
    public final int packVersion(int major, int minor, int patch) {
        if (new IntRange(0, 255).contains(major) && new IntRange(0, 255).contains(minor) && new IntRange(0, 255).contains(patch)) {
            return (major << 16) + (minor << 8) + patch;
        }
        throw new IllegalArgumentException(("Version components are out of range: " + major + '.' + minor + '.' + patch).toString());
    }

    @Override // java.lang.Comparable
    public int compareTo(Version version) {
        return compareVersion(version);
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Non-Version objects become null and compare unequal; otherwise only the packed codes are
        // compared.
        if (!(obj instanceof Version)) {
            obj = null;
        }
        if (((Version) obj) != null) {
            return this.code == ((Version) obj).code;
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.code;
    }

    @Override // java.lang.Object
    public String toString() {
        return this.major + "." + this.minor + "." + this.patch;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
