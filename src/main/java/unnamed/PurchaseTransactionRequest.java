/*
 * Sends a Play purchase to the server's grant endpoint and, once it is granted, keeps the returned
 * PurchaseAccount on the device. The constructor sets every field and then starts a chain of
 * calls. fetchToken gets the signed-in user's Firebase ID token. sendRequest posts the transaction
 * as JSON, with the user's id, email and token in the headers. The Volley listeners parse and
 * store the reply, then report exactly once through notifyResult: 401 with no signed-in user, 400
 * for a failed token or unreadable reply, 200 with the account, or else the server's HTTP status.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseTransaction;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to grant a Play purchase (the transaction) as soon as it is constructed. A granted
 * purchase comes back as the PurchaseAccount, which is stored like PurchaseAccountRequest stores it.
 */
public class PurchaseTransactionRequest {
    public Context context;
    public PurchaseTransaction transaction;
    public ResultCallback callback;
    public RequestQueue requestQueue;
    public String url;

    public PurchaseTransactionRequest(PurchaseTransaction transaction, Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        this.transaction = transaction;
        // The queue comes from RequestQueueBuilder, which keeps one queue per host, so every
        // request to this server shares it.
        requestQueue = new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build();
        url = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/purchase/grant";
        // This call comes last because its callbacks read url, transaction and requestQueue; with
        // no signed-in user it reports 401 before the constructor even returns.
        fetchToken();
    }

    /**
     * A null callback is allowed; the outcome is then dropped, although a granted account is still
     * stored.
     */
    public final void notifyResult(boolean success, int code, Object data) {
        if (callback != null) {
            callback.onResult(success, code, data);
        }
    }

    public final void fetchToken() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user == null) {
            notifyResult(false, 401, null);
            return;
        }
        // Passing false reuses the cached token unless it has expired, so usually no refresh round
        // trip is made.
        user.getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    sendRequest(task.getResult().getToken());
                } else {
                    notifyResult(false, 400, null);
                }
            }
        });
    }

    public final void sendRequest(final String token) {
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                PurchaseAccount result;
                try {
                    // A reply that Gson cannot parse as a PurchaseAccount reports 400 and stores
                    // nothing.
                    result = new Gson().fromJson(response, PurchaseAccount.class);
                } catch (Exception e) {
                    notifyResult(false, 400, null);
                    return;
                }
                // Stored the way OmrEvaluatorUtils.loadPurchaseAccount reads it: encrypted with the uid.
                try {
                    String json = new Gson().toJson(result);
                    String encrypted = CryptoUtil.encryptString(json, FirebaseAuth.getInstance().getCurrentUser().getUid());
                    context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit().putString(Constants.PURCHASED_ACCOUNT, encrypted).commit();
                } catch (Exception e) {
                    // A storage failure is only logged; the callback still gets success and the
                    // parsed account.
                    e.printStackTrace();
                }
                notifyResult(true, 200, result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a network response (timeout, no connection) the code stays 400.
                int statusCode = 400;
                if (error.networkResponse != null) {
                    statusCode = error.networkResponse.statusCode;
                }
                notifyResult(false, statusCode, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                // The body is the whole transaction serialised by Gson and encoded as UTF-8,
                // matching the JSON content type below.
                return new Gson().toJson(transaction).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // Headers are built when Volley sends the request, so the current user is read
                // again here; the token is the one fetched in fetchToken.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", user.getUid());
                headers.put("x-user-email", user.getEmail());
                headers.put("x-user-token", token);
                return headers;
            }
        };
        // The timeout is 20 seconds with zero retries, so a slow grant surfaces once as an error
        // instead of being posted a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, 1.0f));
        requestQueue.add(request);
    }
}
