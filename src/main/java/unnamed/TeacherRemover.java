/*
 * Asks a remote server to delete a teacher record and reports the outcome to a callback.
 * refreshTokenAndRemove obtains the signed-in user's Firebase ID token. On success it calls
 * sendRemoveRequest, which POSTs the teacher as JSON with the user id, email and token as headers.
 * Every outcome ends in notifyListener with a success flag, a status code and an optional payload.
 * The constructor fixes the teacher, the callback, the queue and the endpoint for the object's
 * lifetime.
 */
package unnamed;

import com.google.firebase.auth.GetTokenResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.more.models.Teacher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class TeacherRemover {

    public Teacher teacher;
    public ResultCallback listener;
    public RequestQueue requestQueue;
    public String serverUrl;

    public TeacherRemover(Teacher teacher, Context context,ResultCallback resultCallback) {
        this.listener = resultCallback;
        this.teacher = teacher;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        serverUrl  ="https://"+OmrEvaluatorUtils.getSupportDomain()+":"+ OmrEvaluatorUtils.getPortHigh()+"/api/remove-teacher";
    }

    public final void notifyListener(boolean success, int code, Object response) {
        // With no callback set, results are discarded silently.
        if(listener!=null) {
            listener.onResult(success, code, response); //we are sending message regarding the result
        }

    }

    public void refreshTokenAndRemove() {
        // A user must be signed in, because getCurrentUser is dereferenced without a check.
        // Passing false reuses a cached token unless it has expired.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    sendRemoveRequest(((GetTokenResult) task.getResult()).getToken());
                }else{
                    // A failed token fetch reports 400 with no payload, the same code used for
                    // network errors that carry no response.
                    notifyListener(false, 400, null);
                }
            }
        });
    }

    public final void sendRemoveRequest(final String token) {
        // In Volley, method 1 is POST.
        Request request = new StringRequest(1,this.serverUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String str) {
                // The response body is ignored, and success always reports 200 with a null
                // payload, whatever 2xx code the server sent.
                notifyListener(true, 200, null);
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A timeout or connection failure has no networkResponse, so it falls back to 400.
                // Otherwise the server's status is passed on, with the error message as the
                // payload.
                int statusCode = 400;
                if (volleyError.networkResponse != null) {
                    statusCode = volleyError.networkResponse.statusCode;
                }
                notifyListener(false, statusCode, volleyError.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                String teacherJson = "";
                byte[] body = null;
                try {
                    // The teacher is serialized when Volley builds the body, so it reflects the
                    // object's state at send time, not its state at construction.
                    teacherJson = new Gson().toJson(teacher);
                    return teacherJson.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The body is null only if UTF-8 encoding fails.
                return body;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map getHeaders() {
                // Headers are built when the request is executed, so they read the user who is
                // signed in at that moment, while the token is the one captured earlier.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                Map headers = new HashMap();
                headers.put("x-user-id", userId);
                headers.put("x-user-email", userEmail);
                headers.put("x-user-token", token);
                return headers;
            }
        };
        // A 20000 ms timeout with 0 retries means each removal makes exactly one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        this.requestQueue.add(request);
    }
}
