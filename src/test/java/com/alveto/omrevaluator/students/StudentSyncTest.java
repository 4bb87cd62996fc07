package com.alveto.omrevaluator.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.students.services.SyncClassListService;
import com.alveto.omrevaluator.students.services.SyncStudentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ClassListFragment;
import unnamed.OmrEvaluatorUtils;
import unnamed.StudentSyncChecker;

@RunWith(RobolectricTestRunner.class)
public class StudentSyncTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ClassRepository repository = ClassRepository.getInstance(context);

    @Before
    public void setUp() throws Exception {
        // The backend is reset before sign-in, so its counts start from zero in every test.
        StudentsTestSupport.startBackend();
        StudentsTestSupport.signIn("sync7@school.example");
        ClassListFragmentTest.clearTables(context);
        // A zero sync time means no sync has completed yet; syncStudents waits for it to turn
        // positive.
        OmrEvaluatorUtils.setStudentsSyncTime(context, 0);
    }

    private boolean broadcast(String action) {
        // Searches every broadcast sent so far in the application, not only the latest one.
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> action.equals(i.getAction()));
    }

    /** Runs the students' sync as its service would for the intent startSync sends. */
    private void syncStudents() throws Exception {
        // Zeroing the time again before each run lets the wait tell this run's completion from an
        // earlier one.
        OmrEvaluatorUtils.setStudentsSyncTime(context, 0);
        SyncStudentService service = Robolectric.buildService(SyncStudentService.class).create().get();
        // The service is handed the same action startSync sends, on the test thread; the wait
        // below also runs any callbacks it left on the main looper.
        service.onHandleIntent(new Intent(context, SyncStudentService.class).setAction(SyncStudentService.ACTION_SYNC_STUDENT));
        StudentsTestSupport.waitFor(() -> OmrEvaluatorUtils.getSyncStudentsTime(context) > 0);
    }

    private long backendCount() throws Exception {
        // A one-element array lets the lambda store the answer; null means none has arrived yet.
        Object[] count = {null};
        new StudentSyncChecker(context, (ok, code, data) -> count[0] = data);
        StudentsTestSupport.waitFor(() -> count[0] != null);
        // The checker's data is a Long giving the backend's student count.
        return (Long) count[0];
    }

    @Test
    public void studentsPushedToAndPulledBackFromTheBackend() throws Exception {
        StudentsTestSupport.setPaid(context);
        // Two students of class 9A, one with an email and one with a phone, neither synced yet.
        repository.saveOrUpdateStudent(new StudentDataModel(1, "Asha", "asha@school.example", "", "9A"));
        repository.saveOrUpdateStudent(new StudentDataModel(2, "Bilal", "", "98765432", "9A"));
        syncStudents();
        // After the push nothing is left unsynced locally, and the backend counts both students.
        assertEquals(0, repository.getAllNonSyncStudents().size());
        assertEquals(2, backendCount());
        assertTrue(broadcast(SyncStudentService.UPDATE_STUDENT_LIST));

        // another device: nothing local yet
        repository.deleteAllStudent();
        syncStudents();
        // Pulled students come back with their stored fields and are marked as synced.
        assertEquals("Bilal", repository.getStudent(2, "9A").getStudentName());
        assertEquals("asha@school.example", repository.getStudent(1, "9A").getEmailId());
        assertTrue(repository.getStudent(1, "9A").isSynced());

        SyncClassListService classSync = Robolectric.buildService(SyncClassListService.class).create().get();
        classSync.onHandleIntent(new Intent(context, SyncClassListService.class).setAction(SyncClassListService.ACTION_SYNC_CLASS_LIST));
        StudentsTestSupport.waitFor(() -> broadcast(SyncClassListService.UPDATE_CLASS_LIST));
        // 9A is the only class of the pulled students, so it is the first class row, stored as
        // synced.
        assertEquals("9A", repository.getAllClasses().get(0).getClassName());
        assertTrue(repository.getAllClasses().get(0).isSynced());
    }

    @Test
    public void withoutPurchaseNothingIsSynced() throws Exception {
        // Clearing MyPref removes any stored purchase, leaving the app unpaid.
        context.getSharedPreferences("MyPref", 0).edit().clear().commit();
        repository.saveOrUpdateStudent(new StudentDataModel(1, "Asha", "", "", "9A"));
        SyncStudentService service = Robolectric.buildService(SyncStudentService.class).create().get();
        service.onHandleIntent(new Intent(context, SyncStudentService.class).setAction(SyncStudentService.ACTION_SYNC_STUDENT));
        // The sync time is not waited on here; a fixed sleep and one idle give the service time to
        // act before the checks.
        Thread.sleep(500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The student stays unsynced, and the backend, reset in setUp, still counts none.
        assertEquals(1, repository.getAllNonSyncStudents().size());
        assertEquals(0, backendCount());
    }

    @Test
    public void studentAndClassDeletedThroughTheBackendWhenCloudIsOn() throws Exception {
        StudentsTestSupport.setPaid(context);
        // Two classes of two students each give four students on the backend after the sync.
        for (String name : new String[]{"D", "E"}) {
            repository.saveOrUpdateStudent(new StudentDataModel(1, "First of " + name, "", "", name));
            repository.saveOrUpdateStudent(new StudentDataModel(2, "Second of " + name, "", "", name));
        }
        syncStudents();

        ListView students = ClassDetailActivityTest.open("E").findViewById(R.id.listView_students);
        // Deleting one of E's students on its detail screen drops the backend count from 4 to 3.
        ClassListFragmentTest.deleteChecked(students, 0);
        ClassListFragmentTest.confirm();
        StudentsTestSupport.waitFor(() -> students.getAdapter().getCount() == 1);
        assertEquals(3, backendCount());

        ClassListFragment fragment = ClassListFragmentTest.host();
        ListView classes = fragment.rootView.findViewById(R.id.listView_class);
        // Deleting class D removes its two students locally and on the backend: 3 minus 2 leaves
        // 1, E's remaining student.
        ClassListFragmentTest.deleteChecked(classes, ClassListFragmentTest.listed(classes).indexOf("D"));
        ClassListFragmentTest.confirm();
        StudentsTestSupport.waitFor(() -> repository.getStudents("D").isEmpty());
        assertEquals("[E]", ClassListFragmentTest.listed(classes).toString());
        assertEquals(1, backendCount());
    }
}
