/*
 * Empty abstract base implementing CommandFlow; it adds no members or behavior.
 */
package unnamed;

public abstract class AbstractCommandFlow implements CommandFlow {
    public AbstractCommandFlow() {
        super();
    }
}
