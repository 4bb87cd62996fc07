/*
 * Mails a result sheet in two steps. The constructor fetches the signed-in Firebase user's ID
 * token. send() then posts the ResultData as JSON, with the user's id, email, token and the device
 * id in headers. A successful reply's status is stored in parseNetworkResponse and passed to the
 * listener with the body. A failure passes the server's code, or 400 when there is no response.
 * The cancelled flag stops a request that has not been built yet, and request.cancel() covers one
 * already queued.
 */
package unnamed;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alveto.omrevaluator.serializable.ResultData;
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
 * Asks the server to mail a result sheet as an Excel attachment (POST /email/excel). The request
 * goes out from the constructor; the listener gets the status code and the reply (null on a
 * transport error). 218 means the Excel limit is reached.
 */
public class EmailSendTask {
    public String url = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/email/excel";
    public ResultData resultData;
    public RequestQueue requestQueue;
    public String deviceId;
    public ResultCallback listener;
    /**
     * Null until the token arrives and send() runs.
     */
    public StringRequest request;
    /**
     * Written by parseNetworkResponse before onResponse reads it, so the listener gets the real
     * code of the reply, for example 218 at the Excel limit.
     */
    public int statusCode;
    /**
     * Read only when the token arrives; after send() has run, cancelling works through request
     * instead.
     */
    public boolean cancelled;

    public EmailSendTask(ResultData resultData, RequestQueue requestQueue, String deviceId, ResultCallback listener) {
        this.resultData = resultData;
        this.requestQueue = requestQueue;
        this.deviceId = deviceId;
        this.listener = listener;
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            // With no signed-in user the listener is called right away, inside the constructor,
            // with 401.
            listener.onResult(false, 401, null);
            return;
        }
        // false does not force a token refresh, so Firebase may hand back its cached token.
        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                // Cancelled before the token arrived: no request is built and the listener is not
                // called.
                if (cancelled) return;
                if (task.isSuccessful()) {
                    send(user, task.getResult().getToken());
                } else {
                    // A failed token fetch is reported as 400.
                    EmailSendTask.this.listener.onResult(false, 400, null);
                }
            }
        });
    }

    public final void send(final FirebaseUser user, final String token) {
        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onResult(true, statusCode, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors without a network response, such as a timeout or no connection, are
                // reported as 400.
                int code = error.networkResponse != null ? error.networkResponse.statusCode : 400;
                listener.onResult(false, code, null);
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Runs before onResponse for the same request, which is why statusCode is ready
                // when the listener is called.
                statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() {
                return new Gson().toJson(resultData).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", user.getUid());
                headers.put("x-user-email", user.getEmail());
                headers.put("x-user-token", token);
                // A missing device id is sent as an empty header rather than left out.
                headers.put("x-device-id", deviceId == null ? "" : deviceId);
                return headers;
            }
        };
        // 40-second timeout and no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0F));
        requestQueue.add(request);
    }

    public void cancel() {
        // The flag is set first so that a token callback still pending also stops; request is null
        // until send() has run.
        cancelled = true;
        if (request != null) {
            request.cancel();
        }
    }
}
