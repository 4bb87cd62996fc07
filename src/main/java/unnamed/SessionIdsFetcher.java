/*
 * Fetches attendance session ids for a given time from an HTTP endpoint and reports the outcome to
 * a ResultCallback. Construction builds the URL with a millis query parameter and immediately
 * requests the Firebase ID token. On success, sendRequest queues a Volley GET carrying the user
 * id, email and token as headers. The JSON body is parsed with Gson into SessionIdsDto, and every
 * path ends in notifyCallback with a success flag, a status code and a payload.
 */
package unnamed;

import com.google.firebase.auth.GetTokenResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.attendance.models.SessionIdsDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public class SessionIdsFetcher {

    public RequestQueue requestQueue;
    public String url = "https://"+ OmrEvaluatorUtils.getFallbackDomain() +"/api-upastify/v1/attendance-sessions/session_ids";
    public ResultCallback callback;

    /**
     * One Volley queue is shared by all instances and created on first use from the application
     * context, so it does not hold the caller's context.
     */
    private static RequestQueue sharedQueue;

    /**
     * Synchronized so that concurrent first calls cannot create two queues.
     */
    private static synchronized RequestQueue getSharedQueue(Context context) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return sharedQueue;
    }

    /**
     * There is no separate start method: creating the object sends the request. A signed-in
     * Firebase user is required, because getCurrentUser is dereferenced without a check.
     */
    public SessionIdsFetcher(Context context, long date, ResultCallback callback) {
        this.callback = callback;
        requestQueue = getSharedQueue(context);

        // Replaces the field initializer's URL and appends the date as epoch millis.
        this.url = Uri.parse("https://"+ OmrEvaluatorUtils.getFallbackDomain() +"/api-upastify/v1/attendance-sessions/session_ids").buildUpon()
                .appendQueryParameter("millis", date + "").build().toString();

        fetchAuthToken();
    }

    public final void sendRequest(final String token) {
        Response.Listener successBlock = new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                parseResponse((String) o);
            }

            public void parseResponse(String content) {
                try {
                    // A malformed body throws, and the catch turns it into a failure with code 400
                    // and a null payload. Success always reports code 200, not the server's actual
                    // status.
                    SessionIdsDto dtos = (SessionIdsDto) new Gson().fromJson(content, SessionIdsDto.class);
                    notifyCallback(true, 200, dtos);
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCallback(false, 400, null);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a network response, such as on a timeout or connection error, the code
                // defaults to 400. The payload is the error message, not a DTO.
                int errorCode = 400;
                if (error.networkResponse != null) {
                    errorCode = error.networkResponse.statusCode;
                }
                notifyCallback(false, errorCode, error.getMessage());
            }
        };

        // Send request
        StringRequest request = new StringRequest(Request.Method.GET, this.url, successBlock, errorListener) {
            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                return null;
            }

            @Override
            public Map<String, String> getHeaders() {
                // Called by Volley on its own schedule. The user must still be signed in at that
                // point, or getCurrentUser returns null and this throws.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                Map<String, String> params = new HashMap<String, String>();
                params.put("x-user-id", userId);
                params.put("x-user-email", email);
                params.put("x-user-token", token);
                return params;
            }

        };
        // Uses a 20-second timeout, zero retries and a backoff multiplier of 1.0, so each attempt
        // runs once.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * With a null callback, results are dropped silently.
     */
    public final void notifyCallback(boolean success, int errorCode, Object res) {
        if (callback != null) {
            callback.onResult(success, errorCode, res);
        }
    }

    public final void fetchAuthToken() {
        // Passing false lets Firebase return a cached token unless it has expired, avoiding a
        // forced refresh on every fetch.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        // The token request and the HTTP request are chained asynchronously, so
                        // sendRequest runs only after a token exists.
                        if (task.isSuccessful()) {
                            String idToken = ((GetTokenResult) task.getResult()).getToken();
                            sendRequest(idToken);
                        } else {
                            // A token failure is reported with code 400 and a null payload, and no
                            // HTTP request is sent.
                            notifyCallback(false, 400, null);
                        }
                    }
                });

    }
}
