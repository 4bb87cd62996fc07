/*
 * Tests of the attendance session screen under Robolectric. setUp signs in, starts WorkManager,
 * clears attendance data, seeds three students in class 9C and saves one session, keeping its
 * generated id in sessionId. open() launches the screen with the extras the session list uses, and
 * mark() presses a button inside a student's list row. The first test marks, saves, checks what is
 * stored and that a sync job is queued, then reopens the screen. The second test stores one mark,
 * triggers the menu download and reads the resulting .xls back with Apache POI.
 */
package com.alveto.omrevaluator.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel.Status;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceWorker;
import com.alveto.omrevaluator.attendance.ui.SessionDetailActivity;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.serializable.SharedType;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;

import unnamed.AttendanceRepository;
import unnamed.Constants;

@RunWith(RobolectricTestRunner.class)
public class SessionDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in by setUp from the saved session, so each test opens the session created for it.
     */
    private long sessionId;

    @Before
    public void setUp() throws Exception {
        AttendanceTestSupport.signIn("teacher@school.example");
        AttendanceTestSupport.startWorkManager();
        // Wiping all attendance first keeps marks and sync jobs from earlier tests out of the
        // counts asserted below.
        AttendanceRepository.getInstance(context).clearAll();
        ClassRepository classes = ClassRepository.getInstance(context);
        classes.deleteAllStudentForClass("9C");
        classes.saveOrUpdateStudent(new StudentDataModel(1, "Asha", null, null, "9C"));
        classes.saveOrUpdateStudent(new StudentDataModel(2, "Ravi", null, null, "9C"));
        classes.saveOrUpdateStudent(new StudentDataModel(3, "Meera", null, null, "9C"));
        AttendanceSessionDataModel session = new AttendanceSessionDataModel(null, "9C", "2026-12-17", "Maths", SharedType.PRIVATE, "u", false, 0L);
        AttendanceRepository.getInstance(context).saveSession(session);
        // Read from the same object after saving, so this relies on saveSession filling in the
        // local id.
        sessionId = session.getLocalSessionId();
    }

    private SessionDetailActivity open() {
        // As the session list starts it.
        Intent intent = new Intent(context, SessionDetailActivity.class)
                .putExtra("CLASS_NAME", "9C").putExtra("SESSION_ID", sessionId);
        // setup() runs create, start and resume, so the list and its adapter exist when the
        // activity is returned.
        return Robolectric.buildActivity(SessionDetailActivity.class, intent).setup().get();
    }

    /** Clicks a button of the student's row (row 0 is the session header). */
    private static void mark(SessionDetailActivity activity, int row, int button) {
        ListView list = activity.findViewById(R.id.listView_session_detail);
        // Position row + 1 skips the header row at adapter position 0. A fresh view is built with
        // getView and its button clicked, which reaches the adapter's click handlers.
        list.getAdapter().getView(row + 1, null, list).findViewById(button).performClick();
    }

    @Test
    public void attendanceOfThreeStudentsSavedAndReadBack() throws Exception {
        SessionDetailActivity activity = open();
        mark(activity, 0, R.id.button_present);
        mark(activity, 1, R.id.button_absent);
        mark(activity, 2, R.id.button_present);
        // Rolls 1 and 3 present and roll 2 absent gives a present count of 2.
        assertEquals("2", ((TextView) activity.findViewById(R.id.textView_attendance_count)).getText().toString());
        activity.findViewById(R.id.button_session_detail_save).performClick();
        // Saving closes the screen, so isFinishing turns true.
        assertTrue(activity.isFinishing());

        Map<Long, Status> stored = AttendanceRepository.getInstance(context).getRollNumberStatusMap(sessionId);
        assertEquals(Status.PRESENT, stored.get(1L));
        assertEquals(Status.ABSENT, stored.get(2L));
        assertEquals(Status.PRESENT, stored.get(3L));
        // All three marks are stored but not yet synced.
        assertEquals(3, AttendanceRepository.getInstance(context).getUnsyncedAttendance(sessionId).size());
        // Exactly one work item tagged with the worker's class name is queued.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosByTag(SyncAttendanceWorker.class.getName()).get().size());

        // Opened again, the screen shows what was stored; marking Ravi present counts him.
        SessionDetailActivity again = open();
        TextView count = again.findViewById(R.id.textView_attendance_count);
        // The stored present, absent, present marks are reloaded, so the count starts at 2 again.
        assertEquals("2", count.getText().toString());
        mark(again, 1, R.id.button_present);
        // Switching roll 2 from absent to present raises the count from 2 to 3.
        assertEquals("3", count.getText().toString());
    }

    @Test
    public void downloadWritesTheAttendanceList() throws Exception {
        // Only roll 2 gets a mark. Rolls 1 and 3 stay unmarked, which the sheet shows as "Not
        // marked".
        AttendanceRepository.getInstance(context).saveAttendance(
                new com.alveto.omrevaluator.attendance.entities.AttendanceDataModel(sessionId, 2L, Status.ABSENT, false));
        SessionDetailActivity activity = open();
        shadowOf(activity).clickMenuItem(R.id.item_download);
        // The expected file name is built from the class name and the session date.
        File file = new File(context.getExternalFilesDir(Constants.STORAGE_DIR), "Attendance_9C_2026-12-17.xls");
        // The task's toast comes after the file is written.
        AttendanceTestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        try (HSSFWorkbook book = new HSSFWorkbook(new FileInputStream(file))) {
            HSSFSheet sheet = book.getSheetAt(0);
            assertEquals("9C", sheet.getRow(0).getCell(1).getStringCellValue());
            // Roll 2 sits in sheet row 6 with its name in column 1 and its status in column 2.
            // Roll 3 follows in row 7.
            assertEquals("Ravi", sheet.getRow(6).getCell(1).getStringCellValue());
            assertEquals("Absent", sheet.getRow(6).getCell(2).getStringCellValue());
            assertEquals("Not marked", sheet.getRow(7).getCell(2).getStringCellValue());
        }
    }
}
