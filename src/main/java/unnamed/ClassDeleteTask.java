/*
 * Deletes classes in two asynchronous steps that the constructor starts. fetchAuthToken gets the
 * signed-in Firebase user's ID token. sendDeleteRequest then posts the classes as JSON to the web
 * domain's class-list delete endpoint, with the user's id, email and token in headers. Both steps
 * end in notifyCallback, which hands success, a status code and data to the callback when there is
 * one.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.students.clients.models.ClassDto;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Construction asks the server to delete the given classes with all their students. The callback
 * gets success (200) or the failure with its status code (400 when there is no server response).
 */
public class ClassDeleteTask {

    public Context context;
    public ArrayList<ClassDto> classes;
    public ResultCallback callback;
    public RequestQueue requestQueue;
    public String url;

    public ClassDeleteTask(Context context, ArrayList<ClassDto> classes, ResultCallback callback) {
        this.context = context;
        this.classes = classes;
        this.callback = callback;
        // The queue and url must be set before fetchAuthToken runs, because its completion
        // listener goes straight on to sendDeleteRequest, which uses both.
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getWebDomain()).build();
        url = "https://" + OmrEvaluatorUtils.getWebDomain() + ":" + OmrEvaluatorUtils.getWebPort() + "/api-online/class-list/delete";
        fetchAuthToken();
    }

    public final void fetchAuthToken() {
        // Precondition: a user is signed in, since getCurrentUser() is used without a check;
        // getIdToken(false) does not force a token refresh.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            sendDeleteRequest(task.getResult().getToken());
                        } else {
                            // A failed token fetch never reaches the server; it is reported as 400
                            // with no data.
                            notifyCallback(false, 400, null);
                        }
                    }
                });
    }

    public final void sendDeleteRequest(final String idToken) {
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The raw response text is passed on as data without parsing.
                        notifyCallback(true, 200, response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no network response, for example a timeout or no connection, 400 is used as
                // the code and the error message goes as data.
                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 400;
                notifyCallback(false, statusCode, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is the whole classes list as Gson JSON encoded in UTF-8, built when
                // Volley asks for it.
                return new Gson().toJson(classes).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The token from fetchAuthToken goes in x-user-token, while uid and email are read
                // from FirebaseAuth again when the headers are built.
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                headers.put("x-user-email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                headers.put("x-user-token", idToken);
                return headers;
            }
        };
        // A 20-second timeout with zero retries means the delete is sent once, and a timeout goes
        // to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(request);
    }

    public final void notifyCallback(boolean ok, int code, Object data) {
        if (callback != null) {
            callback.onResult(ok, code, data);
        }
    }
}
