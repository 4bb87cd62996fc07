/*
 * Runs the session and attendance sync workers against the stub backend and checks the results in
 * the local repository. The paid test uploads one session and its attendance, clears local
 * storage, then runs both workers again and checks that everything comes back. The attendance
 * worker takes a local session id, so it is always queued after the session worker has finished
 * and the session row exists. The unpaid test shows that, without the stored purchase account, the
 * session worker leaves the session unsynced. Before each test, setup resets the backend and
 * WorkManager, empties the repository and sets the stored sync time to 0, so no state carries over
 * between tests.
 */
package com.alveto.omrevaluator.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel.Status;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceSessionsWorker;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceWorker;
import com.alveto.omrevaluator.serializable.SharedType;
import com.alveto.stubs.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import unnamed.AttendanceRepository;
import unnamed.OmrEvaluatorUtils;

@RunWith(RobolectricTestRunner.class)
public class AttendanceSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AttendanceRepository repository = AttendanceRepository.getInstance(context);

    @Before
    public void setUp() throws Exception {
        Backend.start();
        Backend.reset();
        AttendanceTestSupport.signIn("teacher@school.example");
        AttendanceTestSupport.startWorkManager();
        repository.clearAll();
        // Sets the stored attendance sync time back to 0, so a value written by an earlier test
        // does not carry over.
        OmrEvaluatorUtils.setAttendanceSyncTime(context, 0);
    }

    /** Waits until every queued run of the worker class has finished. */
    private void awaitWork(Class<?> worker) throws Exception {
        // Work is looked up by a tag equal to the worker's class name, the same tag the other
        // tests count by.
        AttendanceTestSupport.waitFor(() -> {
            try {
                List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(worker.getName()).get();
                // An empty list counts as not done, so the wait cannot pass before the enqueued
                // work is visible. If nothing was ever queued, waitFor fails after its 20 s limit.
                return !infos.isEmpty() && infos.stream().allMatch(i -> i.getState().isFinished());
            } catch (Exception e) {
                // The supplier cannot throw checked exceptions from Future.get, so they are
                // rethrown unchecked and fail the test.
                throw new AssertionError(e);
            }
        });
    }

    /**
     * Builds one public 9C session with three rolls: 1 present, 2 absent, 3 present. Its local id
     * is read from the same object after saveSession, so saving must set that id before the
     * attendance rows are stored.
     */
    private AttendanceSessionDataModel createSessionWithAttendance() {
        AttendanceSessionDataModel session = new AttendanceSessionDataModel(null, "9C", "2026-12-17", "Maths", SharedType.PUBLIC, "u", false, 0L);
        repository.saveSession(session);
        repository.saveAttendance(new AttendanceDataModel(session.getLocalSessionId(), 1L, Status.PRESENT, false));
        repository.saveAttendance(new AttendanceDataModel(session.getLocalSessionId(), 2L, Status.ABSENT, false));
        repository.saveAttendance(new AttendanceDataModel(session.getLocalSessionId(), 3L, Status.PRESENT, false));
        return session;
    }

    @Test
    public void sessionAndAttendanceUploadedThenDownloadedIntoAnEmptyDevice() throws Exception {
        // Without this purchase account the worker uploads nothing, as the unpaid test below
        // shows.
        AttendanceTestSupport.setPaid(context);
        AttendanceSessionDataModel session = createSessionWithAttendance();

        SyncAttendanceSessionsWorker.enqueueSync(context, SyncAttendanceSessionsWorker.SyncStages.ALL);
        awaitWork(SyncAttendanceSessionsWorker.class);
        AttendanceSessionDataModel created = repository.findSessionByLocalId(session.getLocalSessionId());
        assertTrue(created.isSynced());
        assertNotNull(created.getCloudSessionId());
        // The uploaded session's creator becomes the signed-in user's uid, replacing the "u" it
        // was built with.
        assertEquals(com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid(), created.getCreatedBy());

        SyncAttendanceWorker.enqueueSync(context, SyncAttendanceWorker.SyncStages.ALL, session.getLocalSessionId());
        awaitWork(SyncAttendanceWorker.class);
        // An empty result means all three attendance rows were marked synced.
        assertTrue(repository.getUnsyncedAttendance(session.getLocalSessionId()).isEmpty());

        // A device with nothing stored gets the session by the id list, then its attendance.
        repository.clearAll();
        SyncAttendanceSessionsWorker.enqueueSync(context, SyncAttendanceSessionsWorker.SyncStages.ALL);
        awaitWork(SyncAttendanceSessionsWorker.class);
        // The download gets a new local id, so the session is found by its cloud id.
        AttendanceSessionDataModel downloaded = repository.findSessionByCloudId(created.getCloudSessionId());
        assertEquals("9C", downloaded.getClassName());
        assertEquals(SharedType.PUBLIC, downloaded.getSharedType());

        SyncAttendanceWorker.enqueueSync(context, SyncAttendanceWorker.SyncStages.ALL, downloaded.getLocalSessionId());
        awaitWork(SyncAttendanceWorker.class);
        Map<Long, Status> statuses = repository.getRollNumberStatusMap(downloaded.getLocalSessionId());
        // All three rolls come back. Roll 2 is absent, and rolls 1 and 3 give the present count of
        // 2.
        assertEquals(3, statuses.size());
        assertEquals(Status.ABSENT, statuses.get(2L));
        assertEquals(2, repository.countPresentAttendance(downloaded.getLocalSessionId()));
    }

    @Test
    public void unpaidAppSyncsNothing() throws Exception {
        AttendanceSessionDataModel session = createSessionWithAttendance();
        SyncAttendanceSessionsWorker.enqueueSync(context, SyncAttendanceSessionsWorker.SyncStages.ALL);
        awaitWork(SyncAttendanceSessionsWorker.class);
        // The worker finished, yet the session stays unsynced because no paid account is stored.
        assertFalse(repository.findSessionByLocalId(session.getLocalSessionId()).isSynced());
    }
}
