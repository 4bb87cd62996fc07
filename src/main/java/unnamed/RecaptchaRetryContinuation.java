package unnamed;

import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzach;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.recaptcha.RecaptchaAction;

/* Continuation that detects invalid reCAPTCHA token errors, refreshes the
 * Recaptcha Enterprise config and continues with a newly fetched token.
 */
public final class RecaptchaRetryContinuation implements Continuation<String, Task<String>> {

  public final String tenantId;
  public final RecaptchaClient recaptchaClient;
  public final RecaptchaAction action;
  public final Continuation continuation;

  public RecaptchaRetryContinuation(
      String tenantId,
      RecaptchaClient recaptchaClient,
      RecaptchaAction action,
      Continuation continuation) {
    this.tenantId = tenantId;
    this.recaptchaClient = recaptchaClient;
    this.action = action;
    this.continuation = continuation;
  }

  @Override
  public final Task<String> then(Task<String> firstTask) {
    // If the reCAPTCHA token was retrieved, pass the task on unchanged.
    if (firstTask.isSuccessful()) {
      return firstTask;
    }
    // If the error is not a "reCAPTCHA error", return the failed task unchanged.
    if (!zzach.zzb(Preconditions.checkNotNull(firstTask.getException()))) {
      return firstTask;
    }
    // Otherwise, refresh the client's reCAPTCHA configs since the client's reCAPTCHA may be
    // outdated.
    if (Log.isLoggable("RecaptchaCallWrapper", Log.INFO)) {
      Log.i(
          "RecaptchaCallWrapper",
          "Invalid token - Refreshing Recaptcha Enterprise config and fetching new token for tenant "
              + tenantId);
    }
    // Retries once: the new token task goes to the wrapped continuation, not back through this
    // class, so a second failure is not retried again.
    return recaptchaClient.fetchToken(tenantId, Boolean.TRUE, action).continueWithTask(continuation);
  }
}
