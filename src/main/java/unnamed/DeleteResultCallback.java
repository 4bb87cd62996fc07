/*
 * Handles the result of the cloud session delete started by DeleteConfirmCallback. The progress
 * dialog is dismissed in every case, local sessions are removed and the action mode finished only
 * on success, and a failure shows an error toast.
 */
package unnamed;

import android.app.ProgressDialog;

import com.alveto.omrevaluator.R;

public class DeleteResultCallback implements ResultCallback {

    public final DeleteConfirmCallback confirmCallback;
    public final ProgressDialog progressDialog;

    public DeleteResultCallback(DeleteConfirmCallback callback, ProgressDialog progressDialog) {
        this.confirmCallback = callback;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResult(boolean isSuccess, int resultCode, Object extraData) {
        progressDialog.dismiss();
        if (isSuccess) {
            // All localSessionIds are removed, including those of sessions that had no cloud id.
            AttendanceSessionsFragment.removeSessions(
                    confirmCallback.listener.fragment,
                    confirmCallback.localSessionIds
            );
            confirmCallback.actionMode.finish();
        } else {
            // The action mode is not finished here, so the selection stays for another attempt.
            OmrEvaluatorUtils.showResToast(
                    confirmCallback.listener.fragment.context,
                    R.string.sessions_delete_failed,
                    R.drawable.ic_error,
                    R.drawable.toast_red
            );
        }
    }
}
