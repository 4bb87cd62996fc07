/*
 * Gets the signed-in user's student count from the web server in two asynchronous steps started by
 * the constructor. fetchAuthToken gets a Firebase ID token, then requestCount sends a GET with the
 * user id, email and token as headers. Both the token failure and the HTTP outcome go to
 * notifyCallback, which does nothing when the callback is null.
 */
package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Construction asks the server how many students the user has; the callback gets the count as a
 * Long (200), or the failure with its status code (400 when there is no server response).
 */
public class StudentSyncChecker {

    public Context context;
    public ResultCallback callback;
    public RequestQueue requestQueue;
    public String url;

    public StudentSyncChecker(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        // A new request queue is built for each checker.
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getWebDomain()).build();
        url = "https://" + OmrEvaluatorUtils.getWebDomain() + ":" + OmrEvaluatorUtils.getWebPort() + "/api-online/students/count";
        fetchAuthToken();
    }

    public final void fetchAuthToken() {
        // A signed-in user is required here; getCurrentUser() is dereferenced directly. Passing
        // false lets Firebase reuse its cached token unless it has expired.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            requestCount(task.getResult().getToken());
                        } else {
                            // A token failure is reported as 400 with no data, the same as a reply
                            // that can't be read.
                            notifyCallback(false, 400, null);
                        }
                    }
                });
    }

    public final void requestCount(final String idToken) {
        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // The body must be a bare JSON number, e.g. "57" gives 57L; anything
                            // that fails to parse is reported as 400.
                            Long count = new Gson().fromJson(response, Long.class);
                            notifyCallback(true, 200, count);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyCallback(false, 400, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout or lost connection has no network response, so 400 stands in for the
                // status.
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 400;
                notifyCallback(false, statusCode, error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                headers.put("x-user-email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                headers.put("x-user-token", idToken);
                return headers;
            }
        };
        // A 20-second timeout, no retries, and a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        // Clearing the whole queue's cache keeps a GET reply stored earlier from being served
        // instead of a fresh count.
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    public final void notifyCallback(boolean ok, int code, Object data) {
        if (callback != null) {
            callback.onResult(ok, code, data);
        }
    }
}
