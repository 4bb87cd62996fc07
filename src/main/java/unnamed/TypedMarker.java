/*
 * Marker interface extending DataSource, with no members of its own.
 */
package unnamed;

public interface TypedMarker extends DataSource {
}
