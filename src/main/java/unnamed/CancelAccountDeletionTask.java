/*
 * Sends one DELETE to the user-account delete-request path on the server host's port 8759 and
 * turns the reply into a single ResultCallback call. A failed reply passes its status code on with
 * no data. A body Gson cannot read becomes a failure with code 400. A parsed body is delivered
 * with success and code 200.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.clients.UserProfileClients.models.UserAccountDeleteRequest;
import com.android.volley.Request;
import com.google.gson.Gson;

/**
 * Cancels the user's pending account deletion, as soon as it is constructed. The callback gets the
 * cancelled UserAccountDeleteRequest; 404 when there was none.
 */
public class CancelAccountDeletionTask {
    public ResultCallback callback;

    public CancelAccountDeletionTask(Context context, ResultCallback callback) {
        this.callback = callback;
        String url = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/ums-api/user-account/delete-request";
        new BackendRequest(new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build(),
                Request.Method.DELETE, url, null, new BackendRequest.Listener() {
            @Override
            public void onReply(boolean success, int statusCode, String body) {
                // On failure the reply's status code goes to the callback unchanged, and the body
                // is not parsed.
                if (!success) {
                    notifyResult(false, statusCode, null);
                    return;
                }
                UserAccountDeleteRequest result;
                try {
                    result = new Gson().fromJson(body, UserAccountDeleteRequest.class);
                } catch (Exception e) {
                    notifyResult(false, 400, null);
                    return;
                }
                notifyResult(true, 200, result);
            }
        });
    }

    /**
     * With a null callback the result is dropped; the callback field is public and read only at
     * this point.
     */
    public final void notifyResult(boolean success, int code, Object data) {
        if (callback != null) {
            callback.onResult(success, code, data);
        }
    }
}
