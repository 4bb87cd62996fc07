/*
 * Sends a batch of pending exam actions to the sync server as a JSON POST and returns the server's
 * reply, parsed into ExamsPendingActionFile, through a ResultCallback. Creating the object
 * triggers everything. The constructor calls fetchToken, whose Firebase callback calls sendDelete.
 * sendDelete queues a Volley request whose listeners finish in deliverResult. No method needs to
 * be called after construction. Every path, whether token failure, HTTP error or parse error, ends
 * in deliverResult with a flag, a code and a payload.
 */
package com.alveto.omrevaluator.clients.SyncClients;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.SyncClients.Models.ExamsPendingActionFile;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.android.volley.RequestQueue;
import unnamed.RequestQueueBuilder;
import unnamed.ResultCallback;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.google.firebase.auth.GetTokenResult;
import unnamed.OmrEvaluatorUtils;

public class DeleteSyncExams {
    public String url;
    public ResultCallback listener;
    public ExamsPendingActionFile pendingFile;
    public RequestQueue requestQueue;

    public DeleteSyncExams(ExamsPendingActionFile pendingFile, Context context, ResultCallback listener) {
        this.listener = listener;
        this.pendingFile = pendingFile;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        // Fixed endpoint built from the support domain and the high port. sendDelete reads it when
        // it builds the request.
        url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh() + "/api/sync/exams/pendingAction";
        // Starts the request right away. pendingFile and listener are set first because the
        // asynchronous callbacks read them.
        fetchToken();
    }

    /**
     * Runs only once the token task succeeds. The request is a POST; its body, content type and
     * headers come from the overrides below.
     */
    public final void sendDelete(final String token) {
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    // The reply is read back into the same type that was sent. Invalid JSON
                    // becomes failure with code 400 and a null payload.
                    ExamsPendingActionFile examsPendingActionFile = new Gson().fromJson(response, ExamsPendingActionFile.class);
                    deliverResult(true, 200, examsPendingActionFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no network response at all, such as after a timeout, the code stays 400.
                // Otherwise the server's status is reported together with the error message.
                int code = 400;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                deliverResult(false, code, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // Serialized lazily, when Volley asks for the body. Any changes to pendingFile
                    // made before sending are therefore included.
                    String postData = new Gson().toJson(pendingFile);
                    return postData.getBytes("UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    uee.printStackTrace();
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The user id and email are read from the current Firebase user each time Volley
                // asks for headers. The token comes from the sendDelete argument.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", uid);
                headers.put("x-user-email", email);
                headers.put("x-user-token", token);
                return headers;
            }

        };
        // 40000 / 2 gives a 20000 ms timeout, with 0 retries and a backoff multiplier of 1.0, so
        // one timeout ends the attempt.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(40000 / 2, 0, 1.0F));
        requestQueue.add(loginRequest);
    }

    /**
     * All outcomes pass through here. Results are dropped when no listener was given.
     */
    public final void deliverResult(boolean okay, int code, Object object) {
        if (listener != null)
            listener.onResult(okay, code, object);
    }

    /**
     * Two-field reply shape, holding an id and an update time, that Gson fills by field name.
     */
    public class ResponseCreateExam implements Serializable {
        Long id;
        Long updatedOn;

        public Long getId() {
            return id;
        }

        public Long getUpdatedOn() {
            return updatedOn;
        }
    }

    public final void fetchToken() {
        // getIdToken(false) returns the cached token unless it has expired. If the task fails,
        // sendDelete never runs and the listener receives code 400 with a null payload.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            DeleteSyncExams.this.sendDelete(idToken);
                        } else {
                            DeleteSyncExams.this.deliverResult(false, 400, null);
                        }
                    }
                });
    }
}
