/*
 * Fetches the list of sheet images stored for one exam from the sync server with an authenticated
 * GET and returns them as an ArrayList of SheetImageDto through a ResultCallback. The exam id and
 * the sheet-images code are fixed into the URL at construction. The constructor then calls
 * fetchToken, which passes a Firebase ID token to fetchSheetImages. The Volley listeners of that
 * request report through deliverResult, whether the outcome is success, an HTTP error or a parse
 * failure.
 */
package com.alveto.omrevaluator.clients.SyncClients;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.serializable.ArchivedResult.SheetImageDto;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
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

public class GetSheetImagesRequest {
    public String url;
    public ResultCallback listener;
    public RequestQueue requestQueue;

    public GetSheetImagesRequest(Context context, long examId, int sheetImagesCode, ResultCallback listener) {
        this.listener = listener;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        // Path parameters go straight into the URL. For example, examId 42 and sheetImagesCode 3
        // produce ".../api/sync/exams/42/sheet-images/3".
        url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh() + "/api/sync/exams/"+examId+"/sheet-images/"+sheetImagesCode;
        // The request starts during construction. listener and url are assigned first because the
        // token and network callbacks read them.
        fetchToken();
    }

    /**
     * Called only after the token task succeeds. The token is captured in getHeaders and never
     * stored on the object.
     */
    public final void fetchSheetImages(final String token) {
        StringRequest loginRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    // A TypeToken is needed because the generic element type of ArrayList is
                    // erased at run time, so ArrayList.class alone would not give SheetImageDto
                    // items. An empty JSON array gives an empty list. Invalid JSON is reported as
                    // failure with code 400.
                    ArrayList<SheetImageDto> sheetImageDtos = new Gson().fromJson(response, new TypeToken<ArrayList<SheetImageDto>>() {
                    }.getType());
                    deliverResult(true, 200, sheetImageDtos);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When no HTTP response exists, for example on a timeout, the code stays 400.
                // Otherwise the server's status and the error message are passed on.
                int code = 400;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                deliverResult(false, code, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                // A GET carries no body, so none is supplied.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The current Firebase user's id and email are read when Volley builds the
                // headers, and the token is added alongside them.
                String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", uid);
                headers.put("x-user-email", email);
                headers.put("x-user-token", token);
                return headers;
            }

        };
        // 40000 / 2 gives a 20000 ms timeout, and 0 retries means a single timeout fails the
        // fetch.
        loginRequest.setRetryPolicy(new DefaultRetryPolicy(40000 / 2, 0, 1.0F));
        requestQueue.add(loginRequest);
    }

    /**
     * Every result flows through here. Nothing happens when the listener is null.
     */
    public final void deliverResult(boolean okay, int code, Object object) {
        if (listener != null)
            listener.onResult(okay, code, object);
    }

    public final void fetchToken() {
        // getIdToken(false) uses the cached token unless it has expired. On failure the listener
        // receives code 400 and a null payload, and the GET is never sent.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            GetSheetImagesRequest.this.fetchSheetImages(idToken);
                        } else {
                            GetSheetImagesRequest.this.deliverResult(false, 400, null);
                        }
                    }
                });
    }
}
