/*
 * Singleton whose getVersion returns a new Version(1, 8, 22) on each call.
 */
package unnamed;

 public final class Versions {
	public static final Versions INSTANCE = new Versions();

	 public static final Version getVersion() {
		return new Version(1, 8, 22);
	}
}
