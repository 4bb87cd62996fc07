/*
 * Deletes sessions from the home screen's attendance tab and checks both the repository and the
 * backend. Two sessions are created on the stub backend and mirrored locally as synced rows. A
 * third exists only locally. The test checks the local-only session and one synced session,
 * deletes them through the action mode and confirms the dialog. Afterwards only the unchecked
 * synced session remains, both in the repository and in the backend's session id list. Setup
 * stores an owner profile for the signed-in user.
 */
package com.alveto.omrevaluator.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.HomeBottomNavActivity;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.models.SessionIdsDto;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.serializable.SharedType;
import com.alveto.stubs.backend.Backend;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import unnamed.AttendanceRepository;
import unnamed.AttendanceSessionsFragment;
import unnamed.OmrEvaluatorUtils;
import unnamed.SessionCreator;
import unnamed.SessionIdsFetcher;
import com.alveto.omrevaluator.attendance.models.AttendanceSessionDto;
import com.alveto.omrevaluator.attendance.models.AttendanceSessionRequestDto;

@RunWith(RobolectricTestRunner.class)
public class DeleteSessionsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AttendanceRepository repository = AttendanceRepository.getInstance(context);

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        AttendanceTestSupport.signIn("owner@school.example");
        AttendanceTestSupport.startWorkManager();
        repository.clearAll();
        // A lone teacher owns his own organisation.
        new OrgProfile("Owner", "School", "org-1", UserRole.OWNER, null, new ArrayList<>()).save(context);
    }

    /**
     * Creates a session on the backend and waits for its reply, failing after 20 s if none comes.
     * The result goes into a one-element array so the lambda can set it. The reply is then stored
     * as a synced local row keyed by its cloud id, so it appears in the list.
     */
    private AttendanceSessionDto createOnServer(String date) throws Exception {
        Object[] reply = {null};
        new SessionCreator(context, new AttendanceSessionRequestDto("9C", date, "", SharedType.PRIVATE),
                (success, code, data) -> reply[0] = data);
        AttendanceTestSupport.waitFor(() -> reply[0] != null);
        AttendanceSessionDto dto = (AttendanceSessionDto) reply[0];
        repository.saveSession(new AttendanceSessionDataModel(dto.sessionId, "9C", date, "", SharedType.PRIVATE, dto.createdBy, true, 0L));
        return dto;
    }

    @Test
    public void selectedSessionsDeletedLocallyAndOnTheBackend() throws Exception {
        // All three sessions use today's date, so the default next-days tab shows each of them.
        String today = OmrEvaluatorUtils.getTodayDate();
        AttendanceSessionDto synced = createOnServer(today);
        AttendanceSessionDataModel local = new AttendanceSessionDataModel(null, "9D", today, "", SharedType.PRIVATE, "u", false, 0L);
        repository.saveSession(local);
        AttendanceSessionDto kept = createOnServer(today);

        // On home's attendance tab, under the home screen's theme
        HomeBottomNavActivity home = Robolectric.buildActivity(HomeBottomNavActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_attendance);
        home.getSupportFragmentManager().executePendingTransactions();
        AttendanceSessionsFragment fragment = (AttendanceSessionsFragment) home.getSupportFragmentManager().findFragmentById(R.id.displayFragment);
        ListView list = fragment.rootView.findViewById(R.id.listView_sessions);
        // Both backend sessions and the local-only one are listed.
        assertEquals(3, list.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            AttendanceSessionDataModel s = (AttendanceSessionDataModel) list.getAdapter().getItem(i);
            // Checks the local-only row (no cloud id) and the synced one, leaving kept unchecked.
            if (s.getCloudSessionId() == null || s.getCloudSessionId().equals(synced.sessionId)) {
                list.setItemChecked(i, true);
            }
        }
        // Checking rows opened the action mode, so actionMode is set here. Its delete item opens
        // the confirmation dialog.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Waits, running the main looper, until the repository holds one session.
        AttendanceTestSupport.waitFor(() -> repository.getAllSessions().size() == 1);

        // Finishing the action mode after the delete clears the fragment's reference to it.
        assertNull(fragment.actionMode);
        assertFalse(home.isFinishing());
        assertEquals(kept.sessionId, ((AttendanceSessionDataModel) repository.getAllSessions().get(0)).getCloudSessionId());
        Object[] ids = {null};
        // Asks the backend for its session id list to check the delete on the server side.
        new SessionIdsFetcher(context, 0, (success, code, data) -> ids[0] = data);
        AttendanceTestSupport.waitFor(() -> ids[0] != null);
        assertEquals(1, ((SessionIdsDto) ids[0]).sessionIds.size());
        // Only kept survives on the backend; the synced session deleted from the list is gone
        // there too.
        assertEquals(kept.sessionId, ((SessionIdsDto) ids[0]).sessionIds.get(0));
    }
}
