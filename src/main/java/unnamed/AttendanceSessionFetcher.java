/*
 * Sends one authenticated request for attendance sessions and reports the outcome once through a
 * callback. Constructing the object starts the whole chain, so no further call is needed. The
 * constructor asks Firebase for the current user's ID token. On success, requestSessions POSTs the
 * session ids as JSON with the token in headers, and the reply is parsed into a SessionListDto.
 * Every path, whether token failure, network error, parse failure or success, ends in
 * dispatchResult. dispatchResult stops the request queue and then calls the listener.
 */
package unnamed;

import com.google.firebase.auth.GetTokenResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.attendance.models.SessionIdsDto;
import com.alveto.omrevaluator.attendance.models.SessionListDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class AttendanceSessionFetcher {
    /**
     * May be null; dispatchResult then still stops the queue but reports nothing.
     */
    public ResultCallback listener;
    public SessionIdsDto sessionIds;
    /**
     * Built during field initialisation, before the constructor body runs, so it is fixed per
     * instance.
     */
    public String url = "https://" + OmrEvaluatorUtils.getFallbackDomain() + "/api-service/v1/attendance-sessions/for-ids";
    public RequestQueue requestQueue;

    public AttendanceSessionFetcher(Context context, SessionIdsDto sessionIds, ResultCallback resultCallback) {
        this.listener = resultCallback;
        this.sessionIds = sessionIds;
        requestQueue = Volley.newRequestQueue(context);
        // Starts the token fetch immediately, so the listener must be supplied here rather than
        // assigned later.
        fetchAuthToken();
    }

    public final void requestSessions(final String idToken) {
        // Method value 1 is Volley's POST; a success delivers a SessionListDto payload, while
        // failures deliver null or an error message String.
        Request request = new StringRequest(1, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Gson mapper = new Gson();
                try {
                    SessionListDto sessionList = (SessionListDto) mapper.fromJson(response, SessionListDto.class);
                    dispatchResult(true, HttpURLConnection.HTTP_OK, sessionList);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Any Gson parse failure is reported as 400 with a null payload, even though
                    // the server itself answered.
                    dispatchResult(false, HttpURLConnection.HTTP_BAD_REQUEST, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 400 is the fallback when no HTTP response arrived, such as on a timeout or no
                // connectivity; otherwise the server's real status is passed on.
                int statusCode = HttpURLConnection.HTTP_BAD_REQUEST;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                error.printStackTrace();
                dispatchResult(false, statusCode, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // The body is sessionIds serialised by Gson and encoded as UTF-8. It is
                    // rebuilt each time Volley asks for it.
                    return new Gson().toJson(sessionIds).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() {
                // The user id and email are read from the signed-in Firebase user when Volley
                // builds the headers, not when the fetcher was created.
                final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                final String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("x-user-id", userId);
                headers.put("x-user-email", email);
                headers.put("x-user-token", idToken);
                return headers;
            }
        };

        // A 20000 ms timeout with 0 retries gives exactly one attempt, so the 1.0 backoff
        // multiplier never takes effect.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(request);
    }

    public final void dispatchResult(boolean isSuccess, int responseCode, Object response) {
        // Each fetcher reports once, so its own queue is stopped here.
        requestQueue.stop();
        if (listener != null) {
            listener.onResult(isSuccess, responseCode, response);
        }
    }

    public final void fetchAuthToken() {
        // Passing false lets Firebase reuse a cached token that is still valid instead of forcing
        // a refresh.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String idToken = task.getResult().getToken();
                    requestSessions(idToken);
                } else {
                    dispatchResult(false, HttpURLConnection.HTTP_BAD_REQUEST, null);
                }
            }
        });
    }
}
