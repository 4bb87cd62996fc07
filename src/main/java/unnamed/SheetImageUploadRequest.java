/*
 * Registers an uploaded sheet image with the server. The constructor stores the DTO, derives the
 * URL from its examId and calls fetchToken. When the Firebase ID token arrives, sendRequest posts
 * the DTO as JSON with the user headers. Success, HTTP errors, parse failures and token failures
 * all pass through deliverResult to the listener. The DTO field stays shared with the request
 * until it is sent.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.serializable.ArchivedResult.SheetImageDto;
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
import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server about a sheet image uploaded to storage (POST
 * /api/sync/exams/{cloudId}/sheet-images with the SheetImageDto; it replaces that roll's page).
 * The request goes out from the constructor; the listener gets (true, 200, the stored
 * SheetImageDto) or (false, status, error message).
 */
public class SheetImageUploadRequest {
    public String url;
    public ResultCallback listener;
    /**
     * getBody serializes this field only when Volley sends the request, so changes made to it
     * before then are what the server receives.
     */
    public SheetImageDto sheetImageDto;
    public RequestQueue requestQueue;

    public SheetImageUploadRequest(Context context, SheetImageDto sheetImageDto, ResultCallback listener) {
        // The listener, DTO and URL are assigned before fetchToken, because the token callback and
        // the request body depend on them.
        this.listener = listener;
        this.sheetImageDto = sheetImageDto;
        this.requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getSupportDomain()).build();
        url = "https://" + OmrEvaluatorUtils.getSupportDomain() + ":" + OmrEvaluatorUtils.getPortHigh()
                + "/api/sync/exams/" + sheetImageDto.examId + "/sheet-images";
        fetchToken();
    }

    public final void sendRequest(final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A malformed reply body becomes a 400 failure with null rather than an
                    // exception escaping the listener.
                    deliverResult(true, 200, new Gson().fromJson(response, SheetImageDto.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Timeouts and lost connections carry no network response, so they report 400.
                int code = 400;
                if (error.networkResponse != null) {
                    code = error.networkResponse.statusCode;
                }
                deliverResult(false, code, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is the UTF-8 bytes of the DTO's Gson JSON, which matches the content
                // type declared below.
                return new Gson().toJson(sheetImageDto).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The current user is reread on each call, while the token is the value passed to
                // sendRequest.
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                headers.put("x-user-email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                headers.put("x-user-token", token);
                return headers;
            }
        };
        // With zero retries, a timed-out POST is never repeated; the failure goes to the listener
        // with its status.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0F));
        requestQueue.add(request);
    }

    public final void deliverResult(boolean okay, int code, Object object) {
        if (listener != null) {
            listener.onResult(okay, code, object);
        }
    }

    public final void fetchToken() {
        // A cached token is used unless it has expired.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            sendRequest(task.getResult().getToken());
                        } else {
                            // A failed token lookup reports 400 with no message and sends no
                            // request.
                            deliverResult(false, 400, null);
                        }
                    }
                });
    }
}
