/*
 * Empty abstract base that implements DataSource2 without declaring any members of its own.
 */
package unnamed;

public abstract class AbstractDataSource implements DataSource2 {
}
