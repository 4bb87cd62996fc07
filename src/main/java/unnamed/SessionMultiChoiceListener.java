/*
 * Drives the contextual action mode for multi-selecting sessions in AttendanceSessionsFragment's
 * list. Each check change updates the title count and mirrors the toggle into the adapter's own
 * selection. The delete action turns the adapter's checked positions into local ids, plus the
 * cloud ids the current user may delete. It hands both, with the mode, to DeleteConfirmCallback
 * behind a confirmation dialog. While the mode is active it is stored in fragment.actionMode, and
 * it is cleared when the mode ends.
 */
package unnamed;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class SessionMultiChoiceListener implements AbsListView.MultiChoiceModeListener {

    public final AttendanceSessionsFragment fragment;

    public SessionMultiChoiceListener(AttendanceSessionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater flater = fragment.getActivity().getMenuInflater();
        flater.inflate(R.menu.contextual_menu_attendance, menu);
        // Stored so the fragment can see that a selection mode is active.
        fragment.actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the list the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

        // Positions come from the adapter's selection, which onItemCheckedStateChanged keeps in
        // step, not from the ListView.
        SparseBooleanArray checked = fragment.adapter.getCheckedPositions();
        final ArrayList<Long> localSessionIds = new ArrayList<>();
        final ArrayList cloudSessionIds = new ArrayList<>();
        if (item.getItemId() == R.id.item_delete) {
            OrgProfile orgProfile = OrgProfile.getInstance(fragment.context);
            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

            // Build list of selected local and cloud session IDs
            for (int i = checked.size() - 1; i >= 0; i--) {
                if (checked.valueAt(i)) {
                    AttendanceSessionDataModel session = (AttendanceSessionDataModel) fragment.sessions.get(checked.keyAt(i));
                    // A cloud id is collected only for a synced session that has one, when an org
                    // profile and a signed-in user both exist, and the user is OWNER or its
                    // creator. A synced session made by someone else, for a non-owner, is
                    // therefore only removed locally. Every checked session still gets its local
                    // id.
                    if (session.isSynced() && session.getCloudSessionId() != null
                            && orgProfile != null && firebaseUser != null
                            && (orgProfile.getRole() == UserRole.OWNER
                            || firebaseUser.getUid().equals(session.getCreatedBy()))) {
                        cloudSessionIds.add(session.getCloudSessionId());
                    }
                    localSessionIds.add(session.getLocalSessionId());
                }
            }
        }
        // The mode is passed along so it can be finished once deletion completes.
        DeleteConfirmCallback callback = new DeleteConfirmCallback(this, cloudSessionIds, localSessionIds, mode);
        // Show confirmation dialog before deletion
        DialogHelper.showDialog(fragment.context, callback,
                R.string.delete_sessions,
                R.string.msg_delete_attendance_session,
                R.string.delete,
                R.string.cancel,
                0,
                R.drawable.icon_delete
        );
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clears the adapter's selection so highlights do not outlive the mode.
        fragment.adapter.clearSelection();
        mode.finish();
        fragment.actionMode = null;
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        // The count comes from the ListView, so three checked rows give "3 " followed by the
        // selected label.
        mode.setTitle(fragment.listView.getCheckedItemCount() + " " + fragment.getString(R.string.selected));
        // The adapter keeps its own selection by toggling, so it depends on exactly one call per
        // check change.
        fragment.adapter.toggleSelection(position);
        fragment.adapter.notifyDataSetChanged();
    }
}
