package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The default implementations of Volley request queues. Callers which need to provide their own request queue should construct {@link RequestQueue} instances passing in a {@link Network2} implementation of their choice.
 */
public abstract class RequestQueueFactory {
    public static RequestQueue newRequestQueue(Context context) {
        // A null stack makes the other overload use HttpUrlStack.
        return newRequestQueue(context, null);
    }

    public static RequestQueue createRequestQueue(final Context context, Network2 network) {
        Context appContext = context.getApplicationContext();
        // Resolves "volley" under the app cache dir on first get() and reuses it afterwards. The
        // application context keeps the caller's context from being retained.
        DiskCache.FileSupplier supplier = new DiskCache.FileSupplier() {
            public File cacheDir = null;

            @Override
            public File get() {
                if (cacheDir == null) {
                    cacheDir = new File(appContext.getCacheDir(), "volley");
                }
                return cacheDir;
            }
        };
        RequestQueue queue = new RequestQueue(new DiskCache(supplier) ,network);
        // The queue is started before it is returned, so callers get a running queue.
        queue.start();
        return queue;
    }

    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        NetworkAdapter network = stack == null ? new NetworkAdapter(new HttpUrlStack()) :new NetworkAdapter(stack);
        return createRequestQueue(context, network);
    }
}
