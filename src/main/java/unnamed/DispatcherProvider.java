package unnamed;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * An interface for providing dispatchers in order to run on appropriate threads.
 */
public interface DispatcherProvider {
CoroutineDispatcher getDispatcher();

Executor getExecutor();

TaskExecutor getRunner();

/**
 * Runs through getRunner(), not getExecutor().
 */
default void execute2(final Runnable command) {
 getRunner().execute(command);
 }
    ;
}
