/*
 * Future that also takes a listener together with the Executor to run it.
 */
package unnamed;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture extends Future {

    public void addListener(Runnable listener, Executor executor);
}
