/*
 * Downloads the signed-in user's class list from the app's web API and mirrors it into the local
 * class store. Constructing the object starts the whole chain at once. A Firebase ID token is
 * fetched, then a GET request carrying user id, email and token headers is queued through Volley.
 * The JSON reply is parsed into ClassDto objects that replace the previously synced classes. A
 * token failure, an HTTP error, a parse failure and a successful save each end in one call to the
 * ResultCallback with a success flag, a status code and a body.
 */
package com.alveto.omrevaluator.students.clients;

import android.content.Context;

import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.alveto.omrevaluator.database.ClassDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.students.clients.models.ClassDto;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import unnamed.OmrEvaluatorUtils;
import unnamed.RequestQueueBuilder;
import unnamed.ResultCallback;
import com.google.firebase.auth.GetTokenResult;
import com.android.volley.RequestQueue;

public class GetAllClassList {

    public Context context;
    public ResultCallback listener;
    public RequestQueue requestQueue;
    public String url;


    public GetAllClassList(Context context, ResultCallback listener) {
        this.context = context;
        this.listener = listener;
        // The queue and URL must be set before requestAuthToken runs, because the token callback
        // goes on to fetchClassList, which reads both.
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getWebDomain()).getRequestQueue();
        url = "https://" + OmrEvaluatorUtils.getWebDomain() + ":" + OmrEvaluatorUtils.getWebPort() + "/api-online/class-list";
        requestAuthToken();
    }

    public final void requestAuthToken() {
        // Passing false lets Firebase return its cached ID token rather than forcing a new one;
        // the listener runs asynchronously after the constructor has returned.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                fetchClassList(((GetTokenResult) task.getResult()).getToken());
            } else {
                // A failed token lookup is reported with code 400 and no body, and no network
                // request is made.
                notifyListener(false, 400, null);
            }
        });
    }

    public final void fetchClassList(String token) {
        // Method 0 is Volley's GET.
        StringRequest request = new StringRequest(0, url,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        parseResponse((String) response);
                    }

                    public void parseResponse(String response) {

                        try {

                            ArrayList<ClassDto> classList =
                                    (ArrayList<ClassDto>) ( new Gson()).fromJson(response,
                                            new TypeToken<ArrayList<ClassDto>>() {
                                            }.getType());

                            ClassRepository classRepository = ClassRepository.getInstance(context);
                            // Synced classes are cleared before the reply is written, so classes
                            // no longer returned by the server disappear locally; each downloaded
                            // class is then saved with its name, a null second field and the flag
                            // true.
                            classRepository.deleteAllSyncedClass();

                            for (ClassDto classDto : classList) {
                                ClassDataModel classDataModel =
                                        new ClassDataModel(classDto.className, null, true);
                                classRepository.saveOrUpdateClass(classDataModel);
                            }
                            notifyListener(true, 200, classList);

                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyListener(false, 400, null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                volleyError.printStackTrace();
                // When the failure carries no HTTP response, such as a timeout, 400 is reported;
                // otherwise the server's status, for example 401 or 500, is passed through with
                // the error message as the body.
                int errorCode = 400;
                if (volleyError.networkResponse != null) {
                    errorCode = volleyError.networkResponse.statusCode;
                }
                notifyListener(false, errorCode, volleyError.getMessage());
            }
        }) {
            @Override
             public Map<String, String> getHeaders() {
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                Map<String, String> hashMap = new HashMap<>();
                hashMap.put("x-user-id", userId);
                hashMap.put("x-user-email", email);
                hashMap.put("x-user-token", token);
                return hashMap;
            }
        };

        // A 20000 ms timeout with zero retries and backoff multiplier 1 means a single attempt
        // that fails after 20 seconds without a reply.
        int socketTimeout = 20000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0,
                1f);

        request.setRetryPolicy(policy);
        // Clearing the queue's cache before adding keeps a stored earlier reply from being
        // delivered in place of a fresh list.
        requestQueue.getCache().clear();
        requestQueue.add(request);
    }

    public final void notifyListener(boolean success, int code, Object body) {
        // A null listener is allowed; results are then dropped.
        if(listener!=null){
            listener.onResult(success, code, body);
        }
    }


}
