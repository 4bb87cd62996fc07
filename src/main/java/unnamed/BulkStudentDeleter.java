/*
 * Sends a JSON delete request for a batch of students to the app's web API and reports the outcome
 * through a ResultCallback. Construction starts the whole chain: it builds the queue and URL,
 * fetches the signed-in user's Firebase ID token, and only when that succeeds posts the request
 * with the token in a header. Each success and failure path ends in notifyCallback with an ok
 * flag, a status code and, for network errors, a message.
 */
package unnamed;

import com.google.firebase.auth.GetTokenResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.students.model.BulkStudentRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class BulkStudentDeleter {

    public Context context;
    public ResultCallback callback;
    public RequestQueue requestQueue;
    public String deleteUrl;
    public BulkStudentRequest request;

    public BulkStudentDeleter(BulkStudentRequest request, Context context, ResultCallback callback) {
        this.callback = callback;
        this.context = context;
        this.request = request;
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getWebDomain()).build();
        deleteUrl = "https://" + OmrEvaluatorUtils.getWebDomain() + ":" + OmrEvaluatorUtils.getPortBase() + "/api-online/students/delete";
        // The token fetch starts from the constructor, so creating the object is enough to send
        // the request; the fields above are set first because the callbacks read them.
        fetchAuthToken();
    }

    public final void fetchAuthToken() {
        // getCurrentUser is dereferenced directly, so a signed-in user is a precondition; false
        // lets Firebase return a cached token instead of forcing a refresh.
        FirebaseAuth.getInstance().getCurrentUser()
                .getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(Task task) {
                        if (task.isSuccessful()) {
                            String idToken = ((GetTokenResult) task.getResult()).getToken();
                            sendDeleteRequest(idToken);
                            return;
                        }
                        // A failed token fetch is reported as status 400 with no data, and the
                        // request is never sent.
                        notifyCallback(false, 400, null);
                    }
                });
    }

    public final void sendDeleteRequest(final String idToken) {
        Request req = new StringRequest(
                Request.Method.POST,
                deleteUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        // The body is ignored; any response Volley treats as a success is reported
                        // as ok with code 200.
                        notifyCallback(true, 200, null);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse nr = error.networkResponse;
                        // With no response at all, such as a timeout, networkResponse is null and
                        // 400 is reported in its place.
                        int statusCode = (nr != null) ? nr.statusCode : 400;
                        notifyCallback(false, statusCode, error.getMessage());
                    }
                }) {
            @Override
            public byte[] getBody() {
                try {
                    // The body is the whole BulkStudentRequest serialised by Gson and encoded as
                    // UTF-8 when Volley sends it.
                    return new Gson().toJson(request).getBytes("UTF-8");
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
            public Map getHeaders() {
                // Headers are built at send time by reading the current user again; idToken is the
                // one from the fetch that triggered this send.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                Map headers = new HashMap();
                headers.put("x-user-id", userId);
                headers.put("x-user-email", userEmail);
                headers.put("x-user-token", idToken);
                return headers;
            }
        };

        // 20-second timeout, zero retries and backoff multiplier 1.0, so the delete is attempted
        // once.
        req.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(req);
    }

    public final void notifyCallback(boolean ok, int code, Object data) {
        // The callback may be null, in which case the result is dropped.
        if (callback != null) {
            callback.onResult(ok, code, data);
        }
    }
}
