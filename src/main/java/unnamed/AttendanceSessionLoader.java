/*
 * Fetches one attendance session from the server and reports it to a ResultCallback. Construction
 * starts the chain at once: it gets the signed-in Firebase user's ID token, then sends an
 * authenticated Volley GET. Gson parses the JSON reply into an AttendanceSessionDto, and success
 * or failure goes to deliverResult. deliverResult stops the request queue, so each instance serves
 * a single request.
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
import com.alveto.omrevaluator.attendance.models.AttendanceSessionDto;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public class AttendanceSessionLoader {

    public RequestQueue requestQueue;
    public String url;
    public ResultCallback listener;

    public AttendanceSessionLoader(Context mContext, long attendanceId, ResultCallback resultCallback) {
        this.listener = resultCallback;
        requestQueue = Volley.newRequestQueue(mContext);
        // The attendance id is the last path segment, so id 42 makes the URL end in /for-id/42.
        this.url = "https://" + OmrEvaluatorUtils.getFallbackDomain() + "/api-upastify/v1/attendance-sessions/for-id/" + attendanceId;
        loadUserToken();
    }

    public final void loadUserToken() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // Passing false lets Firebase return its cached token while it is still valid instead of
        // forcing a refresh; failing to get a token is reported as status 400 with no payload.
        auth.getCurrentUser().getIdToken(false)
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        fetchSession(((GetTokenResult) task.getResult()).getToken());
                    } else {
                        deliverResult(false, 400, null);
                    }
                });
    }

    public final void fetchSession(String id_token) {
        Request getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson mapper = new Gson();
                            // A body Gson cannot parse falls into the catch and is reported as
                            // failure 400 with no payload.
                            deliverResult(true, 200, mapper.fromJson(response, AttendanceSessionDto.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                            deliverResult(false, 400, null);
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures without an HTTP response, such as a timeout, have no
                        // networkResponse and are reported with 400; otherwise the server's status
                        // code is passed on with the error message.
                        int statusCode = 400;
                        if(error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        deliverResult(false, statusCode, error.getMessage());
                    }
                }
        ) {

            @Override
            public byte[] getBody() {
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when Volley sends the request, so the user id and email are
                // read at that moment, while the token comes from the earlier callback.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, String> params = new HashMap<String, String>();
                params.put("x-user-id", userId);
                params.put("x-user-token", id_token);
                params.put("x-user-email", email);

                return params;
            }
        };

        // 15 second timeout, zero retries and a backoff multiplier of 1, so a single failed
        // attempt goes straight to the error listener.
        getRequest.setRetryPolicy(new DefaultRetryPolicy(15000,
                0, 1.0F));

        requestQueue.add(getRequest);
    }


    public final void deliverResult(boolean isSuccess, int statusCode, Object object) {
        // Stopping the queue ends this loader's network work; with a null listener the result is
        // dropped.
        requestQueue.stop();
        if (listener != null) {
            listener.onResult(isSuccess, statusCode, object);
        }
    }
}
