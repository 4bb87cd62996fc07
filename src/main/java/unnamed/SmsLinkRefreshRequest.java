/*
 * Asks the server to recheck the user's SMS payment links, then returns the resulting account. The
 * constructor builds the refresh URL and calls fetchToken. fetchToken either reports failure at
 * once when nobody is signed in or obtains an ID token asynchronously and hands it to sendRequest.
 * The GET reply is parsed as an SmsAccount. Every path goes through notifyResult, which gives the
 * caller only the account or null.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.serializable.SmsAccount;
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

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to look at the user's SMS payment links again (paid orders add credit) as soon as
 * it is constructed; the callback gets the SmsAccount after it, or null on failure.
 */
public class SmsLinkRefreshRequest {
    /**
     * When this is null, the outcome is discarded.
     */
    public ActionCallback callback;
    /**
     * The queue is supplied by the caller; this class only adds one request to it.
     */
    public RequestQueue requestQueue;
    public String url;

    public SmsLinkRefreshRequest(RequestQueue requestQueue, ActionCallback callback) {
        this.callback = callback;
        this.requestQueue = requestQueue;
        // The host comes from OmrEvaluatorUtils, while the port and path are fixed in the URL.
        url = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/sms/buy-link/refresh";
        // Without a signed-in user, the callback fires before the constructor returns.
        fetchToken();
    }

    /**
     * The success flag decides between data and null, and the code is discarded.
     */
    public final void notifyResult(boolean success, int code, Object data) {
        if (callback != null) {
            // The caller gets the reply object, or null when the request failed.
            callback.onAction(success ? data : null);
        }
    }

    public final void fetchToken() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            // This fails before any token or network work.
            notifyResult(false, 401, null);
            return;
        }
        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    sendRequest(task.getResult().getToken());
                } else {
                    // A failed token lookup ends the flow with null for the caller.
                    notifyResult(false, 400, null);
                }
            }
        });
    }

    public final void sendRequest(final String token) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                SmsAccount result;
                try {
                    // A parse failure reaches the caller as null, as does an empty body, for which
                    // Gson yields null.
                    result = new Gson().fromJson(response, SmsAccount.class);
                } catch (Exception e) {
                    notifyResult(false, 400, null);
                    return;
                }
                notifyResult(true, 200, result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a network response (timeout, no connection) the code stays 400.
                int statusCode = 400;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                // The status and message are passed in but reduced to null by notifyResult.
                notifyResult(false, statusCode, error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                // The user is read again when Volley builds the headers at send time.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", user.getUid());
                headers.put("x-user-email", user.getEmail());
                headers.put("x-user-token", token);
                return headers;
            }
        };
        // The timeout is 20 s with zero retries, so the GET is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(request);
    }
}
