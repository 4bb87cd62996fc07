/*
 * Feeds data messages straight into the cloud message service and checks what each message type
 * leaves behind. A SESSIONS_UPDATE naming a stored session's cloud id queues one session sync and
 * one attendance sync. A VERSION_UPDATE stores the latest and blocked version numbers as ints and
 * posts a notification built from the message's title and body keys. Setup restarts WorkManager
 * and empties the repository, so the work counts start at zero.
 */
package com.alveto.omrevaluator.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import androidx.work.WorkManager;

import com.alveto.omrevaluator.activities.Services.CloudMessageService;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceSessionsWorker;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceWorker;
import com.alveto.omrevaluator.serializable.SharedType;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AttendanceRepository;
import unnamed.Constants;

@RunWith(RobolectricTestRunner.class)
public class CloudMessageServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private CloudMessageService service;

    @Before
    public void setUp() throws Exception {
        AttendanceTestSupport.signIn("teacher@school.example");
        AttendanceTestSupport.startWorkManager();
        AttendanceRepository.getInstance(context).clearAll();
        service = Robolectric.setupService(CloudMessageService.class);
    }

    /**
     * Reads the arguments as key, value pairs into the message data bundle. An odd count makes the
     * last key throw ArrayIndexOutOfBoundsException.
     */
    private static RemoteMessage message(String... keyValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void sessionsUpdateQueuesTheSessionsSyncAndTheSessionsAttendanceSync() throws Exception {
        // The stored session has cloud id 41 and is synced, matching the "41" sessionId in the
        // message.
        AttendanceRepository.getInstance(context).saveSession(
                new AttendanceSessionDataModel(41L, "9C", "2026-12-17", "", SharedType.PUBLIC, "t@school.example", true, 0L));
        service.onMessageReceived(message("MESSAGETYPE", "SESSIONS_UPDATE", "sessionId", "41"));

        WorkManager workManager = WorkManager.getInstance(context);
        // Exactly one run of each worker is queued, found by the tag equal to its class name.
        assertEquals(1, workManager.getWorkInfosByTag(SyncAttendanceSessionsWorker.class.getName()).get().size());
        assertEquals(1, workManager.getWorkInfosByTag(SyncAttendanceWorker.class.getName()).get().size());
    }

    @Test
    public void versionUpdateStoresTheVersionsAndTheNotificationIsShown() {
        service.onMessageReceived(message("MESSAGETYPE", "VERSION_UPDATE", "LATEST_VERSION", "570", "BLOCKED_VERSION", "540",
                "gcm.n.title", "New version", "gcm.n.body", "Version 5.7 is out"));

        // The string "570" from the message is stored as the int 570.
        assertEquals(570, context.getSharedPreferences("MyPref", 0).getInt(Constants.LATEST_VERSION_KEY, 0));
        assertEquals(540, context.getSharedPreferences("MyPref", 0).getInt(Constants.BLOCKED_VERSION_KEY, 0));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification has id 1001. "android.title" is the standard title extra, taken here
        // from gcm.n.title.
        assertEquals("New version", shadowOf(manager).getNotification(1001).extras.getString("android.title"));
    }
}
