/*
 * Posts a batch of pending report actions to the sync server and returns the reply, parsed as
 * ReportPendingActionFile, through a ResultCallback. Constructing the object starts the sequence:
 * fetchToken obtains a Firebase ID token and hands it to sendDelete. sendDelete builds a JSON POST
 * of pendingFile, and its Volley success and error listeners both report through deliverResult.
 * The listener therefore hears about token failures, HTTP failures and unparseable replies as well
 * as successes, each with a status code.
 */
package com.alveto.omrevaluator.clients.SyncClients;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.SyncClients.Models.ReportPendingActionFile;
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

public class DeleteSyncReports {
    public String url;
    public ResultCallback listener;
    public ReportPendingActionFile pendingFile;
    public RequestQueue requestQueue;

    public DeleteSyncReports(ReportPendingActionFile pendingFile, Context context, ResultCallback listener) {
        this.listener = listener;
        this.pendingFile = pendingFile;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        // Endpoint for report pending actions, assembled from the support domain and the high
        // port.
        url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh() + "/api/sync/reports/pendingAction";
        // Kicks off the asynchronous chain at once. The fields set above must already be in place,
        // because later callbacks read them.
        fetchToken();
    }

    /**
     * Reached only from a successful token fetch. The token is captured for getHeaders instead of
     * being kept in a field.
     */
    public final void sendDelete(final String token) {
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    // Gson reads the reply into the same type as the request body. A parse
                    // exception is reported as failure with code 400 and a null payload.
                    ReportPendingActionFile reportPendingActionFile = new Gson().fromJson(response, ReportPendingActionFile.class);
                    deliverResult(true, 200, reportPendingActionFile);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = 400;
                // networkResponse is null when no HTTP reply arrived, for example after a timeout
                // or a DNS failure. In that case code keeps its default of 400.
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                deliverResult(false, code, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // The body is produced when Volley requests it, from pendingFile as it is at
                    // that moment.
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
                // Identity headers come from the current Firebase user at header-building time.
                // The token comes from the sendDelete argument.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", uid);
                headers.put("x-user-email", email);
                headers.put("x-user-token", token);
                return headers;
            }

        };
        // Timeout of 40000 / 2 = 20000 ms with zero retries and a backoff multiplier of 1.0.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(40000 / 2, 0, 1.0F));
        requestQueue.add(loginRequest);
    }

    /**
     * Common exit point for every outcome. A null listener turns each result into a no-op.
     */
    public final void deliverResult(boolean okay, int code, Object object) {
        if (listener != null)
            listener.onResult(okay, code, object);
    }

    /**
     * Simple reply shape, an id and an update time, populated by Gson through matching field
     * names.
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
        // getIdToken(false) returns the cached token and refreshes only an expired one. If the
        // task fails, the listener receives code 400 and a null payload, and no request is sent.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            DeleteSyncReports.this.sendDelete(idToken);
                        } else {
                            DeleteSyncReports.this.deliverResult(false, 400, null);
                        }
                    }
                });
    }
}
