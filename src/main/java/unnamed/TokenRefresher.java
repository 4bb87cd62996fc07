/*
 * Requests a fresh Firebase ID token for the signed-in user as soon as an instance is built. The
 * callback is told once: success with code 200 and the token string, or failure with code 400 and
 * no data.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;

/**
 * Construction asks for a fresh ID token of the signed-in user; the callback gets it (200) or a
 * failure (400).
 */
public class TokenRefresher {

    public Context context;
    public ResultCallback callback;

    public TokenRefresher(Context context, ResultCallback callback) {
        this.context = context;
        this.callback = callback;
        // Passing true makes Firebase fetch a new token from the server instead of returning a
        // cached one. The callback field is set above before this call, so the listener always
        // sees it.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            notifyCallback(true, 200, task.getResult().getToken());
                        } else {
                            notifyCallback(false, 400, null);
                        }
                    }
                });
    }

    /**
     * With a null callback the result is dropped without error.
     */
    public final void notifyCallback(boolean ok, int code, Object data) {
        if (callback != null) {
            callback.onResult(ok, code, data);
        }
    }
}
