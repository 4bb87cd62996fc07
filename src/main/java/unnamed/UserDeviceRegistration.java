/*
 * Registers a device with the server as soon as the object is constructed. The constructor sets up
 * a Volley queue, the endpoint URL and preferences, then fetches the signed-in user's Firebase ID
 * token. On success, postDeviceToken sends the device as a JSON POST with user id, email and token
 * headers. Every outcome goes through reportResult, which stops the queue and passes success,
 * status code and data to the callback when one is set.
 */
package unnamed;

import com.google.firebase.auth.GetTokenResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import com.google.gson.Gson;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserDeviceDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class UserDeviceRegistration {

    public RequestQueue requestQueue;
    public String url;
    public SharedPreferences prefs;
    public Context context;
    public ResultCallback callback;
    public UserDeviceDto device;

    public UserDeviceRegistration(Context context, UserDeviceDto device, ResultCallback callback){
        this.callback = callback;
        this.context = context;
        this.device = device;
        requestQueue = Volley.newRequestQueue(context);
        url = "https://"+ OmrEvaluatorUtils.getServerHost()+"/api-online/teacher/user-device";
        prefs = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Called last so every field is set before the asynchronous listeners read them.
        fetchToken();
    }

    public final void reportResult(boolean isSuccess, int statusCode, Object data){
        // Stops the queue's dispatchers once a result is known; each instance builds its own queue
        // for a single request.
        requestQueue.stop();
        if(callback != null){
            callback.onResult(isSuccess, statusCode, data);
        }
    }


    public final void fetchToken() {

        // Needs a signed-in user, because getCurrentUser() is dereferenced without a null check.
        // The false argument asks for the cached token unless it needs refreshing.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                // Send token to your backend via HTTPS
                if(task.isSuccessful()){
                    String tokenId = ((GetTokenResult) task.getResult()).getToken();
                    postDeviceToken(tokenId);
                } else {
                    // A failed token fetch is reported as status 400 with no data, and no request
                    // is sent.
                    reportResult(false, 400, null);
                }
            }
        });
    }

    public final void postDeviceToken(String token) {
        Request jsonPostRequest = new StringRequest(Request.Method.POST, url, new Response.Listener() {
            @Override
            public void onResponse(Object o) {
                handleResponse((String)o);
            }

            public void handleResponse(String response) {
                reportResult(true, 200, null);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 400 is reported when Volley has no HTTP response, such as after a timeout or a
                // connection failure.
                int statusCode = 400;
                if(error.networkResponse != null){
                    statusCode = error.networkResponse.statusCode;
                }
                reportResult(false, statusCode, error.getMessage());
            }
        }){
            @Override
            public byte[] getBody() {
                // The device object is serialised with Gson to UTF-8 JSON each time the body is
                // requested.
                return  new Gson().toJson(device).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {

                // User id and email are read when Volley builds the headers, not at construction.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id",userId);
                headers.put("x-user-email",userEmail);
                headers.put("x-user-token", token);
                return headers;
            }
        };

        // 20-second timeout, zero retries and a backoff multiplier of 1, so a timeout goes
        // straight to the error listener.
        jsonPostRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(jsonPostRequest);
    }
}
