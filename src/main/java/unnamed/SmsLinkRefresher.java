package unnamed;

import com.alveto.omrevaluator.serializable.SmsAccount;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;

/**
 * Asks the server to look at the SMS payment links opened lately (so a paid order adds its
 * credit); the SmsAccount after that, or null, reaches the callback.
 */
public class SmsLinkRefresher {
    public SmsLinkRefresher(RequestQueue queue, final ActionCallback callback) {
        new BackendRequest(queue, Request.Method.GET, BackendRequest.serverUrl("/sms/buy-link/refresh"), null, new BackendRequest.Listener() {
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
