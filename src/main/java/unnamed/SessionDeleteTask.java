/*
 * Posts a SessionIdsDto as JSON to the delete endpoint under attendance-sessions and reports the
 * SessionIdsDto parsed from the reply to the listener. The constructor starts the chain:
 * fetchAuthToken gets the Firebase ID token, and sendRequest builds the POST with user id, email
 * and token headers. dispatchResult then stops this instance's queue and calls the listener. A
 * token failure and a reply Gson cannot parse are both reported as 400 with null data.
 */
package unnamed;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.alveto.omrevaluator.attendance.models.SessionIdsDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Deletes sessions on the server by cloud id. Work starts in the constructor; the listener gets
 * the SessionIdsDto of the sessions deleted or the failure once.
 */
public class SessionDeleteTask {
    /**
     * May be null; results are then dropped after the queue stops.
     */
    public ResultCallback listener;
    public SessionIdsDto body;
    public String url;
    public RequestQueue requestQueue;

    public SessionDeleteTask(Context context, SessionIdsDto body, ResultCallback resultCallback) {
        this.listener = resultCallback;
        this.body = body;
        this.url = "https://" + OmrEvaluatorUtils.getFallbackDomain() + "/api-upastify/v1/attendance-sessions/delete";
        // A fresh queue per task, used for the one delete request and stopped when the result is
        // dispatched.
        requestQueue = Volley.newRequestQueue(context);
        fetchAuthToken();
    }

    public final void fetchAuthToken() {
        // A signed-in user is required, because getCurrentUser's result is used directly; false
        // reuses a cached token where one is valid.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    sendRequest(task.getResult().getToken());
                } else {
                    dispatchResult(false, HttpURLConnection.HTTP_BAD_REQUEST, null);
                }
            }
        });
    }

    public final void sendRequest(final String idToken) {
        Request request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The reply is expected to be a SessionIdsDto; a parse exception is turned
                    // into a failure below.
                    SessionIdsDto reply = new Gson().fromJson(response, SessionIdsDto.class);
                    dispatchResult(true, HttpURLConnection.HTTP_OK, reply);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    dispatchResult(false, HttpURLConnection.HTTP_BAD_REQUEST, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures without a network response, such as timeouts, fall back to 400.
                int statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                // The error message string is passed as data, unlike the DTO passed on success.
                dispatchResult(false, statusCode, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    return new Gson().toJson(body).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The user's uid and email are read again when Volley requests the headers; the
                // token comes from the earlier fetch.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-user-id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                headers.put("x-user-email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                headers.put("x-user-token", idToken);
                return headers;
            }
        };
        // A 20-second timeout with no retries, so the delete is attempted once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(request);
    }

    public final void dispatchResult(boolean isSuccess, int responseCode, Object response) {
        // Every outcome passes through here, so the queue is always stopped before the listener
        // hears of it.
        requestQueue.stop();
        if (listener != null) {
            listener.onResult(isSuccess, responseCode, response);
        }
    }
}
