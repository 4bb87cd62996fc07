/*
 * Single-method interface for objects that release what they hold through dispose.
 */
package unnamed;

public interface Releasable {
    void dispose();
}
