/*
 * Posts an account-deletion request to the server's user-account endpoint and turns the reply into
 * one notifyResult call. A failed reply passes on its own status code with no data. A body Gson
 * cannot read counts as a failure with 400, and a parsed body counts as a success with 200.
 */
package unnamed;

import android.content.Context;

import com.alveto.omrevaluator.clients.UserProfileClients.models.UserAccountDeleteRequest;
import com.android.volley.Request;
import com.google.gson.Gson;

/**
 * Asks the server to delete the user's account, as soon as it is constructed. The callback gets the
 * pending UserAccountDeleteRequest.
 */
public class DeleteAccountTask {
    public ResultCallback callback;

    public DeleteAccountTask(Context context, ResultCallback callback) {
        this.callback = callback;
        // Only the host comes from OmrEvaluatorUtils; the port 8759 and the path are fixed here.
        String url = "https://" + OmrEvaluatorUtils.getServerHost() + ":8759/ums-api/user-account/delete-request";
        new BackendRequest(new RequestQueueBuilder(context, OmrEvaluatorUtils.getServerHost()).build(),
                Request.Method.POST, url, null, new BackendRequest.Listener() {
            @Override
            public void onReply(boolean success, int statusCode, String body) {
                if (!success) {
                    notifyResult(false, statusCode, null);
                    return;
                }
                UserAccountDeleteRequest result;
                try {
                    result = new Gson().fromJson(body, UserAccountDeleteRequest.class);
                } catch (Exception e) {
                    // A reply that arrived but could not be parsed is reported as 400 and does not
                    // throw into the request's callback.
                    notifyResult(false, 400, null);
                    return;
                }
                // Success always reports 200, whatever status the server's reply carried.
                notifyResult(true, 200, result);
            }
        });
    }

    /**
     * The callback field is public, so it can be set or cleared after construction; when it is
     * null the result is dropped.
     */
    public final void notifyResult(boolean success, int code, Object data) {
        if (callback != null) {
            callback.onResult(success, code, data);
        }
    }
}
