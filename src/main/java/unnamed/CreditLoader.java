package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.serializable.SmsAccount;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;

/**
 * Loads the SMS account (credit) of the signed-in user's organisation: the SmsAccount reaches the
 * callback, or null when the request fails.
 */
public class CreditLoader {
    public CreditLoader(Context context, RequestQueue queue, final ActionCallback callback) {
        new BackendRequest(queue, Request.Method.GET, BackendRequest.serverUrl("/sms/account"), null, new BackendRequest.Listener() {
            @Override
            public void onReply(boolean success, int statusCode, String body) {
                SmsAccount account = null;
                if (success && statusCode == 200) {
                    try {
                        account = new Gson().fromJson(body, SmsAccount.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onAction(account);
            }
        });
    }
}
