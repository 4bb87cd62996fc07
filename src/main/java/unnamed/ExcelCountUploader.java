/*
 * Fetches the signed-in Firebase user's ID token and sends it in a GET request to the server's
 * excel_count endpoint, reporting the outcome to a ResultCallback. The constructor starts the
 * chain: requestIdToken obtains the token asynchronously, uploadCount queues the Volley request,
 * and the response or error path calls notifyListener. parseNetworkResponse stores the HTTP status
 * in statusCode, and Volley runs it before the success listener, so the listener reads this
 * response's code.
 */
package unnamed;

import com.google.firebase.auth.GetTokenResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public class ExcelCountUploader {
    public String endpointUrl = "https://" + OmrEvaluatorUtils.getDefaultServerHost() + ":8759/excel_count";
    public ResultCallback listener;
    public Context context;
    public RequestQueue requestQueue;
    public int statusCode;

    public ExcelCountUploader(Context context, ResultCallback listener) {
        this.context = context;
        // The queue is built before requestIdToken starts, because the token callback adds a
        // request to it.
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build();
        this.listener = listener;
        requestIdToken();
    }

    public final void uploadCount(final String token){

        StringRequest stringRequest = new StringRequest(Request.Method.GET, endpointUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only a status below 300 reports success; for any other status this path makes no
                // callback.
                if(statusCode<300){
                    notifyListener(true, statusCode, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every network or server error is reported as status 400, whatever code the
                // server sent.
                notifyListener(false, 400, null);
            }
        }) {

            @Override
            public Response<String> parseNetworkResponse(NetworkResponse response) {
                ExcelCountUploader.this.statusCode = response.statusCode;
                return super.parseNetworkResponse(response);
            }

            @Override
            public byte[] getBody() {
                return null;
            }

            @Override
            public Map getHeaders() {
                Map map = new HashMap();
                map.put("x-user-token", token);
                return map;
            }


        };
        // A 40-second timeout, zero retries and a backoff multiplier of 1, so a slow server fails
        // once after 40 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 0, 1.0F));
        requestQueue.add(stringRequest);
    }

    public final void notifyListener(boolean success, int statusCode, Object object) {
        if (listener != null) {
            listener.onResult(success, statusCode, object);
        }
    }

    public final void requestIdToken() {
        // getIdToken(false) reuses the cached token unless it has expired; a failed token fetch is
        // reported as failure with status 400.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    uploadCount(((GetTokenResult) task.getResult()).getToken());
                } else {
                    notifyListener(false, 400, null);
                }
            }
        });
    }
}
