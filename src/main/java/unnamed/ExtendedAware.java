/*
 * Marker interface that extends DataSource without adding any methods.
 */
package unnamed;

public interface ExtendedAware extends DataSource {}
