/*
 * Carries out a confirmed session delete. If any selected session has a cloud id, it shows a
 * blocking progress dialog and starts SessionDeleteTask with those ids, leaving local removal and
 * finishing the action mode to DeleteResultCallback. Otherwise it removes the local sessions and
 * finishes the mode at once. Fields are public so DeleteResultCallback can reach them.
 */
package unnamed;

import android.app.ProgressDialog;
import android.view.ActionMode;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.models.SessionIdsDto;

import java.util.ArrayList;

public class DeleteConfirmCallback implements ActionCallback {

    public final SessionMultiChoiceListener listener;
    public final ArrayList cloudSessionIds;
    public final ArrayList localSessionIds;
    public final ActionMode actionMode;

    public DeleteConfirmCallback(
            SessionMultiChoiceListener listener,
            ArrayList cloudSessionIds,
            ArrayList localSessionIds,
            ActionMode actionMode
    ) {
        this.listener = listener;
        this.cloudSessionIds = cloudSessionIds;
        this.localSessionIds = localSessionIds;
        this.actionMode = actionMode;
    }

    @Override
    public void onAction(Object data) {
        if (!cloudSessionIds.isEmpty()) {
            ProgressDialog progressDialog = new ProgressDialog(listener.fragment.context);
            progressDialog.setMessage(
                    listener.fragment.context.getString(R.string.please_wait)
            );
            // Not cancelable, so the dialog stays up until DeleteResultCallback dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();

            new SessionDeleteTask(
                    listener.fragment.context,
                    new SessionIdsDto(cloudSessionIds),
                    new DeleteResultCallback(this, progressDialog)
            );
        } else {
            AttendanceSessionsFragment.removeSessions(
                    listener.fragment,
                    localSessionIds
            );
            actionMode.finish();
        }
    }
}
