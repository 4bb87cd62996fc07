package unnamed;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One call to the app's server as the signed-in user: fetches the ID token, then sends the body
 * (gson form, JSON) with the x-user-id, x-user-email and x-user-token headers. The reply text and
 * its status reach the listener on the main thread; a missing user, token or a failed request give
 * success false with the server's status (400 when there is none).
 */
public class BackendRequest {

    public interface Listener {
        void onReply(boolean success, int statusCode, String body);
    }

    public Request<String> request;
    private boolean cancelled = false;

    public BackendRequest(final RequestQueue queue, final int method, final String url, final Object body, final Listener listener) {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            listener.onReply(false, 401, null);
            return;
        }
        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (cancelled) return;
                if (task.isSuccessful()) {
                    send(queue, method, url, body, task.getResult().getToken(), listener);
                } else {
                    listener.onReply(false, 400, null);
                }
            }
        });
    }

    public void cancel() {
        cancelled = true;
        if (request != null) request.cancel();
    }

    private void send(RequestQueue queue, int method, String url, final Object body, final String token, final Listener listener) {
        final int[] status = {0};
        request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onReply(true, status[0], response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onReply(false, error.networkResponse != null ? error.networkResponse.statusCode : 400, null);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                status[0] = response.statusCode;
                // The server's text is UTF-8 JSON (or the Excel workbook text).
                return Response.success(new String(response.data, StandardCharsets.UTF_8), null);
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                return body == null ? null : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                Map<String, String> headers = new HashMap<>();
                if (user != null) {
                    headers.put("x-user-id", user.getUid());
                    headers.put("x-user-email", user.getEmail());
                }
                headers.put("x-user-token", token);
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0F));
        queue.add(request);
    }

    /** https://<server host>:8759<path>, the host the SMS, e-mail and Excel calls go to. */
    public static String serverUrl(String path) {
        return "https://" + OmrEvaluatorUtils.getServerHost() + ":8759" + path;
    }
}
