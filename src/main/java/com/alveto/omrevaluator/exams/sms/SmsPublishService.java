/*
 * Sends the SMS messages saved in tempsms.json for one exam, in batches of up to ten, from a
 * started background service. sendNext builds a batch and hands it to an SmsSender with a shared
 * callback, which records each successful roll number, advances the saved index and calls sendNext
 * again, so the loop runs from callback to callback. The next index and the sent count live in
 * SharedPreferences under keys built from the exam name, so they persist between runs. A Cancel
 * action on the progress notification ends the loop at the next batch boundary; completion shows a
 * summary and stops the service.
 */
package com.alveto.omrevaluator.exams.sms;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.more.models.Teacher;
import com.alveto.omrevaluator.serializable.SmsAccount;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import unnamed.ActionCallback;
import unnamed.RequestQueueBuilder;
import com.google.gson.Gson;
import unnamed.NotificationChannels;
import unnamed.CryptoUtil;
import unnamed.SmsSender;
import com.android.volley.RequestQueue;
import unnamed.OmrEvaluatorUtils;

public class SmsPublishService extends Service {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    /**
     * Reference to the service for use inside the anonymous callback, where this would mean the
     * inner object.
     */
    private SmsPublishService self = this;
    private SmsMessage[] smsMessages;
    /**
     * Maximum number of messages per SmsData batch; buildSmsData clips the last batch to what
     * remains.
     */
    private int batchSize = 10;
    /**
     * Read from the SEND_SMS_SUMMARY extra and passed into every SmsData batch.
     */
    private boolean sendSummary = false;
    /**
     * Guards onStartCommand so that a second start during an active run does not load and send
     * again.
     */
    private boolean started = false;
    private ExamId examId;
    /**
     * Checked by sendNext before each batch, so a stop takes effect when the next batch would be
     * built.
     */
    private boolean stopRequested = false;

    /**
     * Holds the sender of the current batch, replaced each time sendNext builds one; null until
     * the first batch.
     */
    private SmsSender smsSender;

    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is set before resume, so the stop is already visible when the current
            // batch's callback calls sendNext, and the run completes.
            stopRequested = true;

            if (smsSender != null) {
                smsSender.resume();
            }
        }
    };
    private ActionCallback callback;

    private void showCompleteNotification(int notificationId, String[] summary, String title) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels are required from Android O; recreating an existing channel id is
        // allowed, so the channel is created again for each notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannels.createChannel("channel1", "publish result", NotificationManager.IMPORTANCE_HIGH));
        }

        // Each summary string becomes one line of the expanded inbox view, with the title as its
        // summary text.
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        for (String style : summary) {
            inboxStyle.addLine(style);
        }
        inboxStyle.setSummaryText(title);

        Notification notification = new NotificationCompat.Builder(self, "channel1")
                .setContentTitle("EvalBee")
                .setContentText(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(inboxStyle)
                .setSmallIcon(R.drawable.ic_publish_orange)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .build();
        // onPublishComplete passes id 3, the same id as the progress notification, so the summary
        // replaces the progress bar.
        notificationManager.notify(notificationId, notification);

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context appContext = getApplicationContext();
        // The same MyPref store holds the per-exam index and count keys and the user_country_code
        // read in buildSmsData.
        prefs = appContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        this.prefsEditor = prefs.edit();
        // Passed to every SmsSender; each call records results and moves on to the next batch.
        callback = new ActionCallback() {
            @Override
            public void onAction(Object resultData) {

                // A SmsData result carries per-roll statuses; only statuses marked true update the
                // stored result and the sent count.
                if (resultData != null && resultData instanceof SmsData) {
                    SmsData smsData = (SmsData) resultData;

                    SmsStatus[] smsStatuses = smsData.getStatus();
                    for (SmsStatus smsStatus : smsStatuses) {
                        if (smsStatus.isStatus()) {
                            ResultRepository.getInstance(self).updateSmsSendStatus(examId, smsStatus.getRollNo(), true);
                            updateSentCount(1);
                        }
                    }
                    showProgressNotification(3, smsMessages.length, getNextSmsIndex());
                    // Advances the saved index by the number of statuses returned: from -1 with
                    // ten statuses it becomes 9, so getNextSmsIndex gives 10.
                    updateLastSmsIndex(smsStatuses.length);
                    sendNext(smsMessages, smsData.getSmsAccount());

                    // Broadcast only on the SmsData path, not on the fallback below.
                    notifyReportSent();
                    return;

                }
                // Any other result, including null, moves the index by one and continues sending
                // without an account.
                showProgressNotification(3, smsMessages.length,
                        getNextSmsIndex());
                updateLastSmsIndex(1);
                sendNext(smsMessages, null);

            }
        };

        IntentFilter smsActionFilter = new IntentFilter("STOP_SERVICE_PUBLISH_SMS_RESULT");
        // Exported so that the broadcast fired by the Cancel PendingIntent reaches the receiver;
        // it is unregistered in onDestroy.
        this.registerReceiver(stopReceiver, smsActionFilter, Context.RECEIVER_EXPORTED);
    }

    private void notifyReportSent() {
        sendBroadcast(new Intent("REPORT_SENT"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Repeated start intents during a run are ignored.
        if (started) {
            return START_STICKY;
        }
        // A null intent means the system restarted the sticky service without the original extras,
        // so there is nothing to send.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        started = true;
        examId = (ExamId) intent.getSerializableExtra("EXAM_ID");
        sendSummary = intent.getBooleanExtra("SEND_SMS_SUMMARY", false);

        if (examId != null) {
            // A null array from a missing or unreadable file falls through to stopSelf.
            smsMessages = loadSmsMessages();
            if (smsMessages != null) {
                showProgressNotification(3, smsMessages.length, getNextSmsIndex());
                // Starts at the saved index, so a run resumes after the messages already sent for
                // this exam name.
                sendNext(smsMessages, null);
                return START_STICKY;
            }
        }

        stopSelf();
        return START_STICKY;
    }

    private void showProgressNotification(int notificationId, int noOfItem, int progress) {
        Intent intent = new Intent("STOP_SERVICE_PUBLISH_SMS_RESULT");
        // The Cancel action fires the broadcast that stopReceiver listens for; FLAG_IMMUTABLE is
        // required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannels.createChannel("channel1", "publish result", NotificationManager.IMPORTANCE_HIGH));
        }

        Notification notification = new NotificationCompat.Builder(self, "channel1")
                .setContentTitle("EvalBee")
                .setContentText("Sent Sms : " + progress)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_publish_orange)
                .setProgress(noOfItem, progress, false)
                .addAction(R.drawable.ic_cancel, "Cancel", pendingIntent)
                .build();
        notificationManager.notify(notificationId, notification);
    }


    private int getNextSmsIndex() {
        // The key holds the last index sent and defaults to -1, so a fresh exam starts at 0.
        return prefs.getInt(examId.getExamName() + "_lastSMSIndexSent", -1) + 1;
    }

    private void sendNext(SmsMessage[] smsMessages, SmsAccount smsAccount) {

        // Completion covers both running out of messages and a stop request; after a stop, the
        // pending count shows what was left.
        if (getNextSmsIndex() >= smsMessages.length || stopRequested) {
            onPublishComplete(smsMessages.length, smsAccount);
            return;
        }
        int nextIndex = getNextSmsIndex();
        SmsData smsData = buildSmsData(nextIndex, smsMessages, batchSize, sendSummary);
        RequestQueueBuilder builder = new RequestQueueBuilder(SmsPublishService.this, OmrEvaluatorUtils.getServerHost());
        RequestQueue queue = builder.build();
        // Each batch gets a fresh request queue, and the callback drives the next sendNext.
        smsSender = new SmsSender(smsData, queue, callback);
    }

    private void onPublishComplete(int length, SmsAccount smsAccount) {
        int sentSms = prefs.getInt(examId.getExamName() + "_sentSMSCount", 0);
        // Example: 25 messages with 22 recorded as sent gives Pending Sms : 3; the sent key
        // accumulates across runs for the same exam name.
        int pendingSms = length - sentSms;
        String[] summary = new String[]{"Sent Sms : " + sentSms, "Pending Sms : " + pendingSms};
        showCompleteNotification(3, summary, examId.getExamName() + " - Publish Complete");
        OmrEvaluatorUtils.showTextToast(self, examId.getExamName() + " - Publish Complete, " + summary[0] + ", " + summary[1], R.drawable.ic_tick_white, R.drawable.toast_blue);
        self.stopSelf();
    }

    private SmsData buildSmsData(int startIndex, SmsMessage[] smsMessages, int batchSize,
                                 boolean sendSummary) {
        // Clips the batch to what remains: with 23 messages, index 20 gives 3 items and index 0
        // gives 10.
        int length = smsMessages.length - startIndex;
        if (length > batchSize) {
            length = batchSize;
        }
        SmsMessage[] items = new SmsMessage[length];
        for (int i = 0; i < length; i++) {
            items[i] = smsMessages[startIndex + i];
        }
        SmsAccount smsAccount = null;
        try {
            // Any exception in this block, such as having no signed-in user, leaves smsAccount
            // null, and the batch is still built.
            String emailId = CryptoUtil.encryptString(FirebaseAuth.getInstance().getCurrentUser().getEmail(), "emailKey");
            OrgProfile orgProfile = OrgProfile.getInstance(self);
            if (orgProfile != null && orgProfile.getRole() != UserRole.OWNER) {
                // credits are charged to the organisation owner's account
                for (Teacher teacher : orgProfile.getTeacherList()) {
                    // If several owners are listed, the last one found wins.
                    if (teacher.getUserRole() == UserRole.OWNER) {
                        String teacherEmailId = CryptoUtil.encryptString(teacher.getEmailId(), "emailKey");
                        emailId = teacherEmailId;
                    }
                }
            }
            // toUpperCase makes the match case-insensitive: in or IN gives INDIA, and anything
            // else gives an empty string.
            String countryCode = prefs.getString("user_country_code", "").toUpperCase().equals("IN") ? "INDIA" : "";
            smsAccount = new SmsAccount(emailId, 0, 0, countryCode, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new SmsData(items, smsAccount, null, sendSummary);
    }

    private void updateSentCount(int sent) {
        int count = prefs.getInt(examId.getExamName() + "_sentSMSCount", 0) + sent;
        // commit writes synchronously, so the next getInt sees the new value.
        prefsEditor.putInt(examId.getExamName() + "_sentSMSCount", count).commit();

        // A running total across all exams, kept beside the per-exam count.
        int oldCount = prefs.getInt("count_sms", 0);
        prefs.edit().putInt("count_sms", oldCount + sent).commit();

        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // One analytics event per call, and the callback calls this once for each successful
        // status.
        firebaseAnalytics.logEvent("SMS_SENT", null);
    }

    private void updateLastSmsIndex(int smsIndex) {
        // Adds the count to the stored value instead of replacing it: from 9, adding 10 gives 19.
        int lastIndex = prefs.getInt(examId.getExamName() + "_lastSMSIndexSent", -1) + smsIndex;
        prefsEditor.putInt(examId.getExamName() + "_lastSMSIndexSent", lastIndex);
        prefsEditor.commit();
    }

    private SmsMessage[] loadSmsMessages() {
        SmsMessage[] smsMessages = null;
        try {
            String fileName = getFilesDir() + "/" + "tempsms.json";

            File file = new File(fileName);
            // The whole file is read into one buffer of its reported length before Gson parses it
            // as an SmsMessage array.
            int size = (int) file.length();
            byte[] bytes = new byte[size];
            BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
            inputStream.read(bytes, 0, size);
            inputStream.close();
            Gson gson = new Gson();
            smsMessages = gson.fromJson(new String(bytes), SmsMessage[].class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return smsMessages;
    }
}
