/*
 * Continues a task that yields a RecaptchaTasksClient by running the stored action on it. If the
 * task failed with a zzbr exception, the error is logged at INFO level when the tag allows it, and
 * a task already completed with an empty string is returned so the chain goes on. Any other
 * exception is passed on as a failed task.
 */
package unnamed;

import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.recaptcha.RecaptchaAction;
import com.google.android.recaptcha.RecaptchaTasksClient;
import com.google.firebase.auth.internal.zzbr;

public final class RecaptchaContinuation implements Continuation {
  public final RecaptchaAction action;

  public RecaptchaContinuation(RecaptchaClient recaptchaClient, RecaptchaAction recaptchaAction) {
    this.action = recaptchaAction;
  }

  @Override
  public final Object then(Task task) {
    if (task.isSuccessful()) {
      return ((RecaptchaTasksClient) task.getResult()).executeTask(this.action);
    }
    Exception exc = Preconditions.checkNotNull(task.getException());
    if (!(exc instanceof zzbr)) {
      return Tasks.forException(exc);
    }
    if (Log.isLoggable("RecaptchaHandler", 4)) {
      Log.i("RecaptchaHandler", "Ignoring error related to fetching recaptcha config - " + exc.getMessage());
    }
    return Tasks.forResult("");
  }
}
