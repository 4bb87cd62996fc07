/*
 * Builds a per-exam sync URL and runs a token-then-GET sequence from the constructor. fetchToken
 * gets the user's Firebase ID token and passes it to sendRequest, which sends it in headers with
 * the user id and email. The JSON reply is parsed into a SyncExamFile. Every outcome, including a
 * token failure, ends in deliverResult, which does nothing when the listener is null.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.clients.SyncClients.Models.SyncExamFile;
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
 * Fetches what changed on the server for one synced exam since lastSyncedOn: the exam (when its
 * template changed), the changed student results and the roll numbers the server keeps. The
 * request goes out from the constructor; the listener gets (true, 200, SyncExamFile) or
 * (false, status, error message).
 */
public class TemplateSyncClient {
    public String url;
    public ResultCallback listener;
    public RequestQueue requestQueue;

    /**
     * A signed-in Firebase user is required, as for the other sync clients.
     */
    public TemplateSyncClient(Long cloudId, Long lastSyncedOn, Context context, ResultCallback listener) {
        this.listener = listener;
        // Each client builds its own queue for the support domain.
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        // A null lastSyncedOn is sent as 0; e.g. cloudId 15 with no earlier sync ends the path in
        // "/api/sync/exam/15?lastSyncedOn=0".
        url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh()
                + "/api/sync/exam/" + cloudId + "?lastSyncedOn=" + (lastSyncedOn == null ? 0 : lastSyncedOn);
        // The token step is asynchronous, so the constructor returns before any request is sent.
        fetchToken();
    }

    public final void sendRequest(final String token) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Gson maps the body onto SyncExamFile; a body it can't read ends up as 400
                    // with no data.
                    SyncExamFile syncExamFile = new Gson().fromJson(response, SyncExamFile.class);
                    deliverResult(true, 200, syncExamFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 400 stands for failures with no HTTP response, such as a timeout or no network.
                int code = 400;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                // The message can be null, so listeners should not rely on it being present.
                deliverResult(false, code, error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Read when Volley sends the request; only the token is captured from the earlier
                // step.
                headers.put("x-user-id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                headers.put("x-user-email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                headers.put("x-user-token", token);
                return headers;
            }
        };
        // A 20-second timeout, no retries and a backoff multiplier of 1.0; the cache is not
        // cleared here.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(request);
    }

    public final void deliverResult(boolean okay, int code, Object object) {
        if (listener != null) {
            listener.onResult(okay, code, object);
        }
    }

    public final void fetchToken() {
        // false reuses Firebase's cached token unless it has expired.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            sendRequest(task.getResult().getToken());
                        } else {
                            // A token failure uses the same 400 code as an unreadable reply.
                            deliverResult(false, 400, null);
                        }
                    }
                });
    }
}
