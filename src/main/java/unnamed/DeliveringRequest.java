/*
 * Volley string request that decodes the response body and hands it to a listener read under a
 * lock. parseNetworkResponse builds the string and the cache entry from the raw response, and
 * deliverResponse then passes the string on when a listener is set.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;

public abstract class DeliveringRequest extends Request<String> {
    public final Object lock = new Object();

    public DeliveringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public Response.Listener<String> listener;

    @Override
    public Response<String> parseNetworkResponse(RawResponse response) {

        String parsed;
        try {
            parsed = new String(response.data, HeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // When the header charset is not supported, the bytes are decoded with the platform
            // default charset instead of failing the request.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HeaderParser.parseCacheHeaders(response));
    }

    @Override
    public void deliverResponse(String response) {
        Response.Listener<String> listener;
        // The listener is copied under the lock and called outside it, so the callback runs
        // without holding the lock; a null listener drops the response.
        synchronized (lock) {
            listener = this.listener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
