/*
 * Abstract base that implements CommandFlow and adds no members of its own.
 */
package unnamed;

public abstract class AbstractIpAdapter implements CommandFlow {
}
