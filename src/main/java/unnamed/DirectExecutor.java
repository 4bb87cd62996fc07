/*
 * Runs each submitted task immediately on the calling thread, without queueing.
 */
package unnamed;

import java.util.concurrent.Executor;

public class DirectExecutor implements Executor {

    @Override
    public void execute(Runnable runnable) {

        runnable.run();
    }
}
