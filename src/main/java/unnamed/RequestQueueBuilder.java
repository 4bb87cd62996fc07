package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the Volley request queue for a server host; one queue per host is kept for the process.
 */
public class RequestQueueBuilder {
    private static final Map<String, RequestQueue> queues = new HashMap<>();
    private final Context context;
    private final String host;

    public RequestQueueBuilder(Context context, String host) {
        this.context = context;
        this.host = host;
    }

    public RequestQueue build() {
        synchronized (queues) {
            RequestQueue queue = queues.get(host);
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext());
                queues.put(host, queue);
            }
            return queue;
        }
    }

    public RequestQueue getRequestQueue() {
        return build();
    }
}
