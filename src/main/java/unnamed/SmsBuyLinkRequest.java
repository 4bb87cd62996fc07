/*
 * Requests an SMS purchase link through BackendRequest. The constructor builds an SMSBuyLink from
 * the user's email, the requested count and the app version code, posts it to /sms/buy-link and
 * parses the reply into another SMSBuyLink. Only a successful 200 reply is parsed; anything else,
 * or a parse error, gives null.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import com.alveto.omrevaluator.serializable.ResponseModel.SMSBuyLink;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

/**
 * Asks the server for a payment link for numberOfSms SMS credits: the SMSBuyLink with its shortUrl
 * reaches the callback, or null when the request fails.
 */
public class SmsBuyLinkRequest {
    public SmsBuyLinkRequest(Context context, RequestQueue queue, int numberOfSms, final ActionCallback callback) {
        // If the package lookup fails, the version sent stays 0.
        int appVersion = 0;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The third argument is null in the request; the reply fills its own fields.
        SMSBuyLink link = new SMSBuyLink(FirebaseAuth.getInstance().getCurrentUser().getEmail(), numberOfSms, null, appVersion);
        new BackendRequest(queue, Request.Method.POST, BackendRequest.serverUrl("/sms/buy-link"), link, new BackendRequest.Listener() {
            @Override
            public void onReply(boolean success, int statusCode, String body) {
                SMSBuyLink reply = null;
                // A success flag with a status other than 200 is also treated as failure.
                if (success && statusCode == 200) {
                    try {
                        reply = new Gson().fromJson(body, SMSBuyLink.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The callback is called without a null check, so it must be non-null.
                callback.onAction(reply);
            }
        });
    }
}
