/*
 * Abstract DataSource2 implementation that adds no members of its own.
 */
package unnamed;

public abstract class AbstractData implements DataSource2 {
}
