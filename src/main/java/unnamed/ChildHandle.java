/*
 * Releasable handle with a cancelChild operation that takes a Throwable and returns a boolean,
 * plus a getParent accessor.
 */
package unnamed;

public interface ChildHandle extends Releasable {
    boolean cancelChild(Throwable throwable);

    kotlinx.coroutines.n getParent();
}
