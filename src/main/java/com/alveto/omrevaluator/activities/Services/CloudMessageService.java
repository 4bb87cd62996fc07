/*
 * Handles Firebase Cloud Messaging pushes: a notification payload is shown as a system
 * notification, and a data payload is routed by its MESSAGETYPE value. Depending on that value, it
 * stores version numbers in preferences or queues attendance sync workers. Exceptions while
 * handling data are caught and dropped, so a malformed message ends handling without crashing the
 * service.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceSessionsWorker;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceWorker;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import unnamed.AttendanceRepository;
import unnamed.Constants;
import unnamed.NotificationChannels;

public class CloudMessageService extends FirebaseMessagingService {
    public static String versionUpdateType = "VERSION_UPDATE";
    public static String sessionsUpdateType = "SESSIONS_UPDATE";
    /**
     * Holds the same string as sessionsUpdateType, so a SESSIONS_UPDATE message enqueues the full
     * sessions sync and also, when it carries a sessionId, a sync of that one session.
     */
    public static String sessionSyncType = "SESSIONS_UPDATE";
    public CloudMessageService() {
    }

    @Override
    public void onNewToken(String s) {

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData() != null) {
            Map<String, String> data = remoteMessage.getData();
            handleDataMessage(data);
        }

    }

    public final void showNotification(String title, String body) {

        String CHANNEL_ID = "channel_release";
        CharSequence name;
        Context context = getApplicationContext();
        // Every call uses notification id 1001, so a new message replaces the one already shown;
        // the content intent wraps an empty Intent.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 1001, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager == null) {
            return;
        }

        // if Build version is O or greater
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            name = "Information and release notes";
            // Runs on every call on Android O and later, where a notification needs its channel to
            // be shown; creating a channel whose id already exists leaves it in place.
            NotificationChannel mChannel = NotificationChannels.createChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setContentIntent(contentIntent)
                .setWhen(System.currentTimeMillis())
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setColor(getResources().getColor(R.color.colorAccent));

        notificationManager.notify(1001, builder.build());
    }

    public final void handleDataMessage(Map<String, String> data) {
        if(data == null)
            return;
        // Each type check is independent, so one message can trigger more than one action; an
        // exception, such as Long.valueOf on a non-numeric sessionId, ends handling silently.
        try {
            String messageType = data.get("MESSAGETYPE");
            if (messageType == null) {
                return;
            }

            if (messageType.equals(versionUpdateType)) {
                saveVersionInfo(data);
            }

            if (messageType.equals(sessionsUpdateType)) {
                SyncAttendanceSessionsWorker.enqueueSync(this, SyncAttendanceSessionsWorker.SyncStages.ALL);
            }

            if (messageType.equals(sessionSyncType)) {
                String sesssionId = data.get("sessionId");
                if (sesssionId != null) {
                    syncSession(Long.valueOf(sesssionId));
                }
            }

        } catch (Exception e) {

        }

    }

    /**
     * A session id the local repository does not know is ignored; otherwise the worker is queued
     * with the local session id, not the cloud one.
     */
    public final void syncSession(Long sessionId) {
        AttendanceSessionDataModel sessionDataModel = AttendanceRepository.getInstance(this).findSessionByCloudId(sessionId);
        if (sessionDataModel != null) {
            SyncAttendanceWorker.enqueueSync(this, SyncAttendanceWorker.SyncStages.ALL, sessionDataModel.getLocalSessionId());
        }

    }

    public final void saveVersionInfo(Map<String, String> data) {
        try {
            int latestVersion, blockedVersion;
            SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);

            // Both values are parsed before either is stored, so a missing or non-numeric field
            // stores neither; parseInt on a null value throws NumberFormatException, which the
            // catch absorbs.
            latestVersion = Integer.parseInt(data.get("LATEST_VERSION"));
            blockedVersion = Integer.parseInt(data.get("BLOCKED_VERSION"));

            sharedPreferences.edit().putInt(Constants.LATEST_VERSION_KEY, latestVersion).commit();
            sharedPreferences.edit().putInt(Constants.BLOCKED_VERSION_KEY, blockedVersion).commit();
        } catch (Exception ex) {

        }
    }
}
