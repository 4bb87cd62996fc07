/*
 * Asks the server to delete the signed-in user's account and reports the outcome to a
 * ResultCallback. The constructor sets up the request queue and endpoint, then starts fetchIdToken
 * at once. fetchIdToken gets a Firebase ID token asynchronously and passes it to
 * sendDeleteRequest, which sends a GET with the user id, email and token as headers. Each outcome
 * (token failure, server error, parsed reply or parse failure) ends in notifyListener with a
 * success flag, a status code and a payload.
 */
package unnamed;

import com.google.firebase.auth.GetTokenResult;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.RequestQueue;

import com.google.gson.Gson;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserAccountDeleteRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

import java.util.HashMap;
import java.util.Map;

public class DeleteAccountRequester {
    public String url;
    public ResultCallback listener;
    public RequestQueue requestSender;

    /**
     * Fields are set before fetchIdToken runs because its callbacks read listener, url and
     * requestSender. A signed-in Firebase user is a precondition here and in the request headers.
     */
    public DeleteAccountRequester(Context context, ResultCallback listener) {
        this.listener = listener;

        requestSender = new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build();
        url = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/ums-api/user-account/delete-request";

        fetchIdToken();
    }


    public final void sendDeleteRequest(String idToken) {
        StringRequest deleteAccountRequest = new StringRequest(
                com.android.volley.Request.Method.GET,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Gson jsonMapper = new Gson();
                            // A parsed body is reported as true, code 200 and the
                            // UserAccountDeleteRequest. Any exception while parsing is reported as
                            // false, 400 and null.
                            UserAccountDeleteRequest deleteRequest = (UserAccountDeleteRequest) jsonMapper.fromJson(response, UserAccountDeleteRequest.class);
                            notifyListener(true, 200, deleteRequest);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            notifyListener(false, 400, null);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Falls back to 400 when Volley has no HTTP response, as on a timeout or
                        // lost connection, and passes the error message as the data.
                        int statusCode = 400;
                        if (error.networkResponse != null)
                            statusCode = error.networkResponse.statusCode;
                        notifyListener(false, statusCode, error.getMessage());
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // With a null body the GET sends nothing, and the JSON content type is only
                // declared.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // x-user-id and x-user-email come from the current Firebase user, and x-user-token
                // is the ID token given to sendDeleteRequest.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();

                Map<String, String> headersMap = new HashMap<String, String>();
                headersMap.put("x-user-id", userId);
                headersMap.put("x-user-email", userEmail);
                headersMap.put("x-user-token", idToken);
                return headersMap;
            }
        };

        // A 20-second timeout with zero retries and a backoff multiplier of 1, so a slow delete
        // request fails once and is not sent again.
        deleteAccountRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1f));
        requestSender.add(deleteAccountRequest);
    }

    public final void notifyListener(boolean result, int code, Object data) {
        // With no listener the result is dropped.
        if (listener != null)
            listener.onResult(result, code, data);
    }


    // Fetches the user's ID token, then sends the delete request with it
    public final void fetchIdToken() {
        // Passing false lets Firebase return a cached token unless it has expired, instead of
        // forcing a refresh.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            String idToken = task.getResult().getToken();
                            sendDeleteRequest(idToken);
                        } else {
                            // A failed token fetch never reaches the server and is reported as
                            // false, 400 and null.
                            notifyListener(false, 400, null);
                        }
                    }
                });
    }
}
