/*
 * Sends the scan counters to the scan-sync endpoint after getting the current user's ID token. The
 * constructor checks for a user and asks Firebase for the token; postCounts builds a JSON body
 * from ScanCounter's static fields and the version code and sends it with identity headers. Every
 * outcome goes through notifyResult, which skips a null callback.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports the signed-in user's scan counts (ScanCounter: total, this month and the month) and the
 * app version to the server. Construction starts it; the callback gets the server's reply, or
 * null when no user is signed in, no token is had or the request fails.
 */
public class SyncRequest {
    /**
     * The port is fixed here, unlike the clients that read theirs from OmrEvaluatorUtils.
     */
    public String syncUrl = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/scan-sync";
    public RequestQueue requestQueue;
    public ActionCallback callback;

    public SyncRequest(RequestQueue requestQueue, ActionCallback callback) {
        this.requestQueue = requestQueue;
        this.callback = callback;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // With no user the callback runs during construction, before the caller has the
        // SyncRequest object.
        if (user == null) {
            notifyResult(null);
            return;
        }
        // false lets Firebase hand back its cached token unless it has expired.
        user.getIdToken(false).addOnCompleteListener((Task<GetTokenResult> task) -> {
            if (task.isSuccessful()) {
                postCounts(user, task.getResult().getToken());
            } else {
                notifyResult(null);
            }
        });
    }

    public final void postCounts(final FirebaseUser user, final String token) {
        // The counters are read when the token arrives, not when the request is constructed, so
        // scans counted in between are included.
        final JsonObject counts = new JsonObject();
        counts.addProperty("totalScan", ScanCounter.totalScan);
        counts.addProperty("monthScan", ScanCounter.monthScan);
        counts.addProperty("month", ScanCounter.currentMonth);
        counts.addProperty("appVersion", OmrEvaluatorUtils.getVersionCode());
        StringRequest request = new StringRequest(Request.Method.POST, syncUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response text is passed on unparsed.
                notifyResult(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The status code and error are dropped; the callback can't tell a failure from a
                // null reply.
                notifyResult(null);
            }
        }) {
            @Override
            public byte[] getBody() {
                // Overriding getBody sends the JSON text as UTF-8 bytes instead of Volley's
                // form-encoded parameters.
                return counts.toString().getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                // Matches the JSON body above.
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The user and token captured in the constructor are used, not a fresh read of the
                // current user.
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", user.getUid());
                headers.put("x-user-email", user.getEmail());
                headers.put("x-user-token", token);
                return headers;
            }
        };
        // 40-second timeout with no retries, as the app's other requests
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0f));
        requestQueue.add(request);
    }

    public final void notifyResult(Object result) {
        if (callback != null) {
            callback.onAction(result);
        }
    }
}
