/*
 * Uploads one exam record to the sync server as JSON and returns the server's reply through a
 * ResultCallback. Building the object starts the whole chain. The constructor creates a request
 * queue and calls fetchToken. fetchToken gets the signed-in user's Firebase ID token and passes it
 * to postExam. The Volley listeners of that request then report through deliverResult. Every
 * outcome ends in a deliverResult call carrying a success flag, a status code and a payload: a
 * failed token fetch, an HTTP error, or a reply that will not parse.
 */
package com.alveto.omrevaluator.clients.SyncClients;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.SyncClients.Models.ExamFile;
import com.alveto.omrevaluator.serializable.SharedType;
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

public class CreateSyncExam {
    /**
     * Built once when the object is created, from the support domain and the high port. postExam
     * reads it when it builds the request.
     */
    public String url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh() + "/api/sync/exam";
    public ResultCallback listener;
    public ExamFile exam;
    public RequestQueue requestQueue;

    /**
     * The fields are assigned before fetchToken because the asynchronous token and network
     * callbacks read them later. A null listener means every result is silently dropped.
     */
    public CreateSyncExam(ExamFile exam, Context context, ResultCallback listener) {
        this.listener = listener;
        this.exam = exam;
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        fetchToken();
    }

    /**
     * Called only from the token callback. The token is not stored on the object; it is captured
     * by the getHeaders override below.
     */
    public final void postExam(final String token) {
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    // Gson maps the JSON reply onto ResponseCreateExam by field name. Malformed
                    // JSON throws and is reported as failure with code 400 and a null payload. An
                    // empty reply body makes Gson return null, which is reported as success.
                    ResponseCreateExam responseCreateExam = new Gson().fromJson(response, ResponseCreateExam.class);
                    deliverResult(true, 200, responseCreateExam);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 400 is used when Volley has no HTTP response, as on a timeout or a refused
                // connection. Otherwise the server's own status, such as 401 or 500, is passed on
                // with the error message as payload.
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
                    // The exam is serialized when Volley asks for the body, so it reflects the
                    // exam field at send time, not at the time postExam ran.
                    String postData = new Gson().toJson(exam);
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
                // Read from the current Firebase user when Volley builds the request's headers.
                // These identity headers sit alongside the token captured from postExam.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", uid);
                headers.put("x-user-token", token);
                headers.put("x-user-email", email);
                return headers;
            }

        };
        // DefaultRetryPolicy takes a timeout in ms, a retry count and a backoff multiplier. 30000
        // / 2 gives a 15000 ms timeout with zero retries, so a single timeout fails the upload.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(30000 / 2, 0, 1.0F));
        requestQueue.add(loginRequest);
    }

    /**
     * Single exit for every outcome. okay is true only after a reply parsed, and the code is then
     * 200. Otherwise the code is the HTTP status or 400.
     */
    public final void deliverResult(boolean okay, int code, Object object) {
        if (listener != null)
            listener.onResult(okay, code, object);
    }

    /**
     * Reply shape filled by Gson through field names: the server id, the update time, the owning
     * user, the sharing type and the image-sync flag.
     */
    public class ResponseCreateExam implements Serializable {
        String userId;
        boolean syncImages;
        SharedType sharedType;
        Long id;
        Long updatedOn;

        public Long getId() {
            return id;
        }

        public SharedType getSharedType() {
            return sharedType;
        }

        public Long getUpdatedOn() {
            return updatedOn;
        }

        public String getUserId() {
            return userId;
        }

        public boolean isSyncImages() {
            return syncImages;
        }
    }

    public final void fetchToken() {
        // getIdToken(false) reuses the cached token and refreshes it only if it has expired. If
        // the task fails, postExam is never called and the listener gets code 400 with a null
        // payload.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            CreateSyncExam.this.postExam(idToken);
                        } else {
                            CreateSyncExam.this.deliverResult(false, 400, null);
                        }
                    }
                });
    }
}
