/*
 * Hands out thread pools through a replaceable factory. Callers read the volatile factory field
 * through getFactory, and that field starts as the shared default factory. The default factory
 * builds a pool with equal core and maximum size over an unbounded queue. It wraps the pool so
 * callers cannot reconfigure it. newExecutor always asks for a single thread and passes the thread
 * factory through.
 */
package unnamed;

import com.google.firebase.messaging.threads.ThreadPriority;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorProvider {

  public static ExecutorFactory getFactory() {
    return factory;
  }

  public static class DefaultExecutorFactory implements ExecutorFactory {
    public DefaultExecutorFactory() {}

    @Override
    public ExecutorService newExecutor(ThreadFactory threadFactory, ThreadPriority priority) {
      return createExecutor(1, threadFactory, priority);
    }

    public ExecutorService createExecutor(
        int noOfThreads, ThreadFactory threadFactory, ThreadPriority priority) {
      final ThreadPoolExecutor threadPool =
          new ThreadPoolExecutor(
              noOfThreads,
              noOfThreads,
              60L,
              TimeUnit.SECONDS,
              new LinkedBlockingQueue<>(),
              threadFactory);

      // Core and maximum size are equal, so without this the idle threads would never exit; with
      // it they end after 60 idle seconds and are recreated on demand.
      threadPool.allowCoreThreadTimeOut(true);

      return Executors.unconfigurableExecutorService(threadPool);
    }
  }

  public static final ExecutorFactory defaultFactory = new DefaultExecutorFactory();

  public static volatile ExecutorFactory factory = defaultFactory;
}
