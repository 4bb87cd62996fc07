/*
 * Sends a publish request to the sync server as JSON and returns the reply, parsed as
 * PublishResponse, through a ResultCallback. Unlike a constructor that starts work itself, this
 * constructor only sets up the URL, the queue and the payload. The caller must call fetchToken
 * afterwards. That call leads to postPublish once Firebase supplies an ID token, and the Volley
 * listeners of that request report through deliverResult. clearListener can detach the callback at
 * any point, so results that arrive later are dropped.
 */
package com.alveto.omrevaluator.clients.SyncClients;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.SyncClients.Models.PublishRequest;
import com.alveto.omrevaluator.clients.SyncClients.Models.PublishResponse;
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

public class PostPublishExam {
    public String url;
    public ResultCallback listener;
    public PublishRequest publishRequest;
    public RequestQueue requestQueue;

    public PostPublishExam(PublishRequest publishRequest, Context context, ResultCallback listener) {
        this.listener = listener;
        this.publishRequest = publishRequest;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        // Endpoint built from the support domain and the high port. No request is made until
        // fetchToken is called.
        url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh() + "/api/sync/publishExam";

    }

    /**
     * Invoked only by the fetchToken callback. The token is captured for getHeaders.
     */
    public final void postPublish(final String token) {
        StringRequest loginRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    // Gson maps the JSON reply onto PublishResponse. Invalid JSON is reported as
                    // failure with code 400 and a null payload.
                    PublishResponse publishResponse = new Gson().fromJson(response, PublishResponse.class);
                    deliverResult(true, 200, publishResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                int code = 400;
                // A missing network response, for example after a timeout, leaves the code at 400.
                // Otherwise the server's status and the error message are reported.
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                deliverResult(false, code, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    // publishRequest is serialized when Volley asks for the body, so any changes
                    // made before sending are included.
                    String postData = new Gson().toJson(publishRequest);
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
                // The Firebase user's id and email are read at header-building time, next to the
                // captured token.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", uid);
                headers.put("x-user-email", email);
                headers.put("x-user-token", token);
                return headers;
            }

        };
        // 40000 / 2 gives a 20000 ms timeout with no retries, so one timeout fails the publish.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(40000 / 2, 0, 1.0F));
        requestQueue.add(loginRequest);
    }

    /**
     * Checks the listener on each call. After clearListener has run, results from requests still
     * in flight are silently discarded.
     */
    public final void deliverResult(boolean okay, int code, Object object) {
        if (listener != null)
            listener.onResult(okay, code, object);
    }

    /**
     * Reply shape of an id and an update time, which Gson fills by field name.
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

    /**
     * The caller must invoke this after construction to send anything. getIdToken(false) reuses
     * the cached token unless it has expired. On failure the listener receives code 400 and a null
     * payload.
     */
    public void fetchToken() {
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            PostPublishExam.this.postPublish(idToken);
                        } else {
                            PostPublishExam.this.deliverResult(false, 400, null);
                        }
                    }
                });
    }

    /**
     * Detaches the callback. A request already queued still runs, but its outcome goes nowhere.
     */
    public void clearListener() {
        this.listener = null;
    }
}
