/*
 * Loads the organisation profile through three asynchronous steps, all started by the constructor.
 * fetchToken reads the current Firebase user's ID token, sendRequest sends an authenticated GET
 * with that token through the Volley queue, and the response listener parses the profile, saves it
 * and reports it. Every outcome reaches the caller through notifyResult, which is the only code
 * that touches the callback and which accepts a null callback. The constructor sets url and
 * requestQueue before fetchToken runs, because sendRequest reads both later.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.android.volley.DefaultRetryPolicy;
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

import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the signed-in user's organisation profile as soon as it is constructed and saves it
 * (OrgProfile.save). The callback gets (true, 200, profile), or false with the status code.
 */
public class OrgProfileFetchTask {
    public Context context;
    public ResultCallback callback;
    public RequestQueue requestQueue;
    public String url;

    public OrgProfileFetchTask(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh() + "/api/org-profile";
        // This call comes last so the queue and url already exist when the token task completes
        // and sendRequest reads them. Callers make no further call to start the fetch.
        fetchToken();
    }

    public final void notifyResult(boolean success, int code, Object data) {
        if (callback != null) {
            callback.onResult(success, code, data);
        }
    }

    public final void fetchToken() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            // 401 marks the case with no signed-in user. 400 is used when the token or the
            // response cannot be used.
            notifyResult(false, 401, null);
            return;
        }
        // Passing false asks Firebase for the cached token, which is refreshed only when it has
        // expired, so there is no forced round trip.
        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    // The token is passed on rather than stored in a field, so each request uses
                    // the token from its own fetch.
                    sendRequest(task.getResult().getToken());
                } else {
                    notifyResult(false, 400, null);
                }
            }
        });
    }

    public final void sendRequest(final String token) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                OrgProfile orgProfile;
                try {
                    orgProfile = new Gson().fromJson(response, OrgProfile.class);
                } catch (Exception e) {
                    notifyResult(false, 400, null);
                    return;
                }
                // Gson returns null for an empty body instead of throwing, so this check catches
                // an empty 200 response that the catch above lets through.
                if (orgProfile == null) {
                    notifyResult(false, 400, null);
                    return;
                }
                // The profile is saved before the callback runs, so a caller that reads the stored
                // profile in onResult sees the new one.
                orgProfile.save(context);
                notifyResult(true, 200, orgProfile);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and connection failures have no networkResponse, so they are reported
                // as 400. In this case the data is the error message, not a profile.
                int statusCode = 400;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                notifyResult(false, statusCode, error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                Map<String, String> headers = new HashMap<>();
                // The server identifies the caller by these three headers. The token is the one
                // captured when sendRequest was called, while uid and email are read again when
                // Volley builds the request.
                headers.put("x-user-id", user.getUid());
                headers.put("x-user-email", user.getEmail());
                headers.put("x-user-token", token);
                return headers;
            }
        };
        // The policy sets a 20 000 ms timeout and 0 retries, so a failed GET is reported once and
        // never repeated. The backoff multiplier has no effect without retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(request);
    }
}
