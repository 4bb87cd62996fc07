/*
 * Uploads a SyncExamFile for one exam to the sync server and returns the server's reply, also
 * parsed as SyncExamFile, through a ResultCallback. The exam id becomes part of the endpoint path
 * at construction. The constructor then starts the chain: fetchToken obtains a Firebase ID token,
 * postPending sends the JSON POST, and its Volley listeners report through deliverResult. Token
 * failures, HTTP errors and unparseable replies all reach the listener with a status code, just as
 * successes do.
 */
package com.alveto.omrevaluator.clients.SyncClients;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.SyncClients.Models.SyncExamFile;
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

public class PostPendingReports {
    public long examId;
    public String url;
    public ResultCallback listener;
    public SyncExamFile syncFile;
    public RequestQueue requestQueue;

    public PostPendingReports(long examId, SyncExamFile syncFile, Context context, ResultCallback listener) {
        this.listener = listener;
        this.syncFile = syncFile;
        this.examId = examId;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        // The exam id is appended to the path. For example, examId 7 gives ".../api/sync/exam/7".
        // The examId field holds the same value, but url is what the request actually uses.
        url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh() + "/api/sync/exam/"+examId;
        // The upload starts here. syncFile and listener are assigned above because the
        // asynchronous callbacks read them.
        fetchToken();
    }

    /**
     * Runs only from a successful token callback. The token is captured for the headers, not kept
     * in a field.
     */
    public final void postPending(final String token) {
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    // Gson reads the reply into the same type as the request body. A parse
                    // exception produces failure with code 400 and a null payload.
                    SyncExamFile syncExamFile = new Gson().fromJson(response, SyncExamFile.class);
                    deliverResult(true, 200, syncExamFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = 400;
                // Without a network response, such as on a timeout, the code remains 400.
                // Otherwise the server's status is reported with the error message.
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                deliverResult(false, code, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // syncFile is serialized when Volley requests the body, so it reflects that
                    // field at send time.
                    String postData = new Gson().toJson(syncFile);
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
                // The current Firebase user's id and email are read at header time. The token is
                // the one passed to postPending.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", uid);
                headers.put("x-user-email", email);
                headers.put("x-user-token", token);
                return headers;
            }

        };
        // 40000 / 2 gives a 20000 ms timeout, with zero retries and a backoff multiplier of 1.0.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(40000 / 2, 0, 1.0F));
        requestQueue.add(loginRequest);
    }

    /**
     * Shared exit for every path. A null listener discards the result.
     */
    public final void deliverResult(boolean okay, int code, Object object) {
        if (listener != null)
            listener.onResult(okay, code, object);
    }

    /**
     * Reply shape of an id and an update time, filled by Gson through field names.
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
        // getIdToken(false) returns the cached token unless it has expired. On failure postPending
        // never runs, and the listener receives code 400 with a null payload.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            PostPendingReports.this.postPending(idToken);
                        } else {
                            PostPendingReports.this.deliverResult(false, 400, null);
                        }
                    }
                });
    }
}
