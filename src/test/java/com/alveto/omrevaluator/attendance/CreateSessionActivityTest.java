/*
 * Drives the create-session screen through its form. When class, description, date and sharing are
 * all filled in, pressing create saves one unsynced session, finishes the activity and queues one
 * session sync. When the date is left blank, nothing is saved and the screen stays open. Setup
 * signs in, empties the repository and restarts WorkManager, so the session and work counts start
 * at zero.
 */
package com.alveto.omrevaluator.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.AutoCompleteTextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceSessionsWorker;
import com.alveto.omrevaluator.attendance.ui.CreateSessionActivity;
import com.alveto.omrevaluator.serializable.SharedType;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import unnamed.AttendanceRepository;

@RunWith(RobolectricTestRunner.class)
public class CreateSessionActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AttendanceTestSupport.signIn("teacher@school.example");
        AttendanceRepository.getInstance(context).clearAll();
        AttendanceTestSupport.startWorkManager();
    }

    @Test
    public void createdSessionIsSavedAndQueuesTheSessionSync() throws Exception {
        CreateSessionActivity activity = Robolectric.buildActivity(CreateSessionActivity.class).setup().get();
        ((AutoCompleteTextView) ((TextInputLayout) activity.findViewById(R.id.textField_session_class)).getEditText()).setText("8B");
        ((TextInputLayout) activity.findViewById(R.id.textField_session_desc)).getEditText().setText("Morning");
        ((TextInputLayout) activity.findViewById(R.id.textField_session_date)).getEditText().performClick();
        // Clicking the date field opens a date picker, which is now the latest dialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 11 is December because months start at 0, hence the "2026-12-24" checked below.
        picker.updateDate(2026, 11, 24);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the picked date reach the date field before create is pressed.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.radioButton_session_public).performClick();
        activity.findViewById(R.id.button_session_create).performClick();

        List<AttendanceSessionDataModel> sessions = AttendanceRepository.getInstance(context).getAllSessions();
        assertEquals(1, sessions.size());
        AttendanceSessionDataModel session = sessions.get(0);
        assertEquals("8B", session.getClassName());
        assertEquals("2026-12-24", session.getSessionDate());
        assertEquals("Morning", session.getDescription());
        assertEquals(SharedType.PUBLIC, session.getSharedType());
        // A new session is saved unsynced. Uploading it is left to the queued sync work checked
        // below.
        assertFalse(session.isSynced());
        assertTrue(activity.isFinishing());

        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(SyncAttendanceSessionsWorker.class.getName()).get();
        // Exactly one session sync run was queued by the create.
        assertEquals(1, work.size());
    }

    @Test
    public void blankDateSavesNothing() {
        CreateSessionActivity activity = Robolectric.buildActivity(CreateSessionActivity.class).setup().get();
        ((TextInputLayout) activity.findViewById(R.id.textField_session_class)).getEditText().setText("8B");
        // The class is set but the date field is empty, so create must reject the form.
        activity.findViewById(R.id.button_session_create).performClick();
        assertTrue(AttendanceRepository.getInstance(context).getAllSessions().isEmpty());
        assertFalse(activity.isFinishing());
    }
}
