/*
 * Sends an exam's sharing settings to the support server's shared-exam endpoint and, once the
 * server accepts, copies the shared type into the matching local template record. Constructing the
 * client starts the whole flow: the constructor calls submit(), which fetches the Firebase ID
 * token and hands it to sendRequest. sendRequest builds a Volley POST whose JSON body, headers and
 * callbacks read the fields set in the constructor, then queues it. Each path ends in a
 * notifyListener call carrying a success flag, a status code and a payload.
 */
package com.alveto.omrevaluator.clients.SyncClients;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.SyncClients.Models.SharedExamPartial;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import com.google.firebase.auth.GetTokenResult;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import unnamed.OmrEvaluatorUtils;
import com.android.volley.RequestQueue;
import unnamed.RequestQueueBuilder;
import unnamed.ResultCallback;
import com.android.volley.DefaultRetryPolicy;

public class SharedExamSyncClient {
    public SharedExamPartial sharedExam;
    public ResultCallback listener;

    public String url;
    public RequestQueue requestQueue;
    public Context context;

    /**
     * The order of assignments matters: submit() runs last so that the URL, listener, shared exam,
     * context and queue are all set before any callback reads them.
     */
    public SharedExamSyncClient(SharedExamPartial sharedExam, Context context, ResultCallback resultCallback) {
        this.url = "http://"+ OmrEvaluatorUtils.getSupportDomain()+":"+OmrEvaluatorUtils.getPortMiddle()+"/api/sync/shared-exam";
        this.listener = resultCallback;
        this.sharedExam = sharedExam;
        this.context = context;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        submit();
    }

    public final void sendRequest(String idToken) {
        Request<String> request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Gson mapper = new Gson();
                    // The reply is decoded into CreateSyncExam.ResponseCreateExam, which becomes
                    // the listener's success payload.
                    CreateSyncExam.ResponseCreateExam responseCreateExam = (CreateSyncExam.ResponseCreateExam) mapper.fromJson(response, CreateSyncExam.ResponseCreateExam.class);

                    // Now updating shared flag local db
                    TemplateRepository templateRepository = TemplateRepository.getInstance(context);
                    // Finds the local template by the cloud exam id. With no match, the local
                    // update is skipped but success is still reported.
                    TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJsonForCloudId(sharedExam.getExamId());
                    if(templateDataJsonModel != null){
                        // Only the shared type is changed on the local record before it is saved
                        // back.
                        templateDataJsonModel.setSharedType(sharedExam.getSharedType());
                        templateRepository.saveOrUpdateTemplateJsonAsSynced(templateDataJsonModel);
                    }

                    notifyListener(true, 200, responseCreateExam);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here, whether from parsing or from the local repository, is
                    // reported as failure 400 even though the server already answered.
                    notifyListener(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                int status;
                // With no networkResponse, as on a timeout or with no connection, there is no
                // status code, so 400 is used.
                if (volleyError.networkResponse != null)
                    status = volleyError.networkResponse.statusCode;
                else
                    status = 400;
                notifyListener(false, status, volleyError.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                try {
                    Gson mapper = new Gson();
                    // Gson leaves out null fields by default, so an unset teacher list is missing
                    // from the JSON rather than sent as null.
                    return mapper.toJson(sharedExam).getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The token is the one passed to sendRequest and captured by this anonymous class.
                // The user id and email are read from the signed-in Firebase user at send time,
                // which requires a signed-in user.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String userMail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                Map<String, String> headerMap = new HashMap<>();
                headerMap.put("x-user-id", userId);
                headerMap.put("x-user-token", idToken);
                headerMap.put("x-user-email", userMail);
                return headerMap;
            }
        };

        // 15000 ms timeout, no retries and multiplier 1: a single attempt that fails after 15
        // seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(15 * 1000, 0, 1f));

        requestQueue.add(request);
    }

    /**
     * With a null listener, the result is dropped without notice.
     */
    public final void notifyListener(boolean status, int code, Object message) {
        if (listener != null)
            listener.onResult(status, code, message);
    }

    /**
     * Public, so each further call sends another request with the same shared exam data.
     */
    public final void submit() {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // forceRefresh is false, so a cached token is reused while it is still valid.
        mAuth.getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
                    String idToken = ((GetTokenResult) task.getResult()).getToken();
                    sendRequest(idToken);
                } else {
                    // Token fetch failed: failure is reported with code 400 and no payload, and
                    // nothing is sent.
                    notifyListener(false, 400, null);
                }
            }
        });
    }

}
