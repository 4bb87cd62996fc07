/*
 * Helpers that make a named single-thread background executor and a Handler on the main thread. On
 * API 28 and above the Handler is asynchronous.
 */
package unnamed;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ThreadUtils {
    public static ThreadPoolExecutor createNamedExecutor(final String name) {
        ThreadFactory threadFactory = new ThreadFactory() {
            @Override
            public final Thread newThread(Runnable it) {
                Thread thread = new Thread(it, name);
                // Priority 10 is Thread.MAX_PRIORITY.
                thread.setPriority(10);
                return thread;
            }
        };
        // With core size 0, max size 1 and an unbounded queue, tasks run one at a time on a single
        // thread, and that thread ends after 15 idle seconds.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, new LinkedBlockingDeque(), threadFactory);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    public static Handler createMainHandler() {
        Handler handler;
        // Handler.createAsync exists only from API 28; older versions get an ordinary handler on
        // the main looper.
        if (Build.VERSION.SDK_INT >= 28) {
            Looper mainLooper = Looper.getMainLooper();
            handler = HandlerFactory.createAsyncHandler(mainLooper);
        } else {
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;
    }

    /**
     * Keeps the API-28-only call in its own class, away from the version check.
     */
    public abstract static class HandlerFactory {
        public static Handler createAsyncHandler(Looper looper) {
            return Handler.createAsync(looper);
        }
    }
}
