/*
 * Sends exam result SMS messages in batches from a background service and keeps resumable progress
 * in shared preferences. onStartCommand loads the message array saved as tempsms.json in the app
 * files folder and calls sendNextBatch, which cuts the next slice of up to batchSize messages and
 * hands it to an SmsSender with sendCallback. The callback records successful roll numbers,
 * advances the stored index and calls sendNextBatch again, so batches run one after another until
 * the array is used up or a stop is requested. The progress index and sent count are keyed by exam
 * name, so a later run for the same exam continues where the last one stopped.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import com.alveto.omrevaluator.Clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.Clients.UserProfileClients.models.Teacher;
import com.alveto.omrevaluator.Clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Serializables.SmsAccount;
import com.alveto.omrevaluator.Serializables.SmsData;
import com.alveto.omrevaluator.Serializables.SmsMessage;
import com.alveto.omrevaluator.Serializables.SmsStatus;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import unnamed.TextUtil;
import unnamed.ServerRequest;
import unnamed.NotificationHelper;
import unnamed.RequestBuilder;
import unnamed.SmsSender;
import unnamed.AppUtils;
import com.google.gson.Gson;
import unnamed.ConfirmCallback;

public class SmsPublishService extends Service {

    /**
     * Lets the anonymous callback and receiver reach the service itself rather than the inner
     * object.
     */
    public SmsPublishService self = this;
    public SmsMessage[] smsMessages;
    /**
     * Most messages put in one SmsData; with 25 messages the batches cover indexes 0-9, 10-19 and
     * 20-24.
     */
    public int batchSize = 10;
    public SmsSender smsSender;
    public ExamId examId;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ConfirmCallback sendCallback;
    public boolean sendSummary = false;
    /**
     * Set only by stopReceiver and checked at the top of sendNextBatch, so the run ends the next
     * time that method is reached.
     */
    public boolean stopRequested = false;
    /**
     * Receives the broadcast sent by the Cancel action of the progress notification; registered in
     * onCreate and unregistered in onDestroy.
     */
    public BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRequested = true;

            if(smsSender != null) {
                smsSender.stop(); // stop current SMS batch
            }
        }
    };

    public SmsPublishService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        // Handles each batch result. An SmsData result marks every roll number whose status is
        // true as sent and bumps the sent counters, then moves the stored index forward by the
        // number of statuses returned; any other result moves it forward by one message. Either
        // way the next batch starts, so a failed result skips a message rather than ending the
        // run.
        sendCallback = new ConfirmCallback() {
            @Override
            public void onResult(Object data) {
                if (data != null && data instanceof SmsData) {
                    SmsData sentSmsData = (SmsData) data;
                    SmsStatus[] smsStatuses = sentSmsData.getStatus();
                    for(SmsStatus s: smsStatuses){
                        if(s.isStatus()){
                            ResultRepository.getInstance(self).updateSmsSendStatus(examId, s.getRollNo(), true);
                            addSentCount(1);
                        }
                    }

                    showProgressNotification(NOTIFICATION_ID_PUBLISH_SMS_RESULT,smsMessages.length, getNextSmsIndex());
                    // The index must advance before sendNextBatch reads it back; e.g. stored index
                    // 9 plus 10 statuses gives 19, so the next batch starts at 20.
                    updateLastSmsIndex(smsStatuses.length);
                    sendNextBatch(smsMessages, sentSmsData.getSmsAccount());
                    sendReportSent();
                } else {
                    showProgressNotification(NOTIFICATION_ID_PUBLISH_SMS_RESULT,smsMessages.length, getNextSmsIndex());
                    updateLastSmsIndex(1);
                    sendNextBatch(smsMessages, null);
                }
            }
        };
        IntentFilter filter = new IntentFilter("STOP_SERVICE_PUBLISH_SMS_RESULT");
        registerReceiver(stopReceiver,filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    public final void sendReportSent(){
        Intent intent = new Intent("REPORT_SENT");
        sendBroadcast(intent);
    }

    public final void finishPublish(int smsCount,SmsAccount smsAccount) {
        // Only successful statuses are counted as sent, so pending covers unsent and failed
        // messages alike: 25 messages with 22 successes show Sent 22, Pending 3.
        int sentSmsCount = prefs.getInt(examId.getExamName() + "_sentSMSCount", 0);
        int pendingSmsCount = smsCount - sentSmsCount;
        String[] messages = {"Sent Sms : " + sentSmsCount, "Pending Sms : " + pendingSmsCount};
        // Same notification id as the progress notification, so this one replaces it.
        showCompleteNotification(NOTIFICATION_ID_PUBLISH_SMS_RESULT, messages, examId.getExamName() + " - Publish Complete");

        AppUtils.showToast(self, examId.getExamName() + " - Publish Complete, " + messages[0] + ", " + messages[1], R.drawable.ic_tick_white, R.drawable.toast_blue);

        self.stopSelf();
    }
    private static final int NOTIFICATION_ID_PUBLISH_SMS_RESULT = 3;
    public boolean started = false;

    /**
     * The stored index is the last message already handled, with -1 meaning none, so a fresh exam
     * starts at 0.
     */
    public final int getNextSmsIndex(){
        return prefs.getInt(examId.getExamName()+"_lastSMSIndexSent", -1) + 1;
    }

    /**
     * Copies messages[index .. index+size-1], where size is the smaller of batchSize and what is
     * left; index must be below messages.length, which sendNextBatch checks first.
     */
    public final SmsData buildSmsData(int index, SmsMessage[] messages, int batchSize, boolean sendSummary){
        int remaining = messages.length - index;
        int size = remaining > batchSize ? batchSize : remaining;

        SmsMessage[] batch = new SmsMessage[size];
        for(int j = 0; j < size; j++) {
            batch[j] = messages[index + j];
        }

        SmsAccount smsAccount = null;
        // If building the account throws, for example with no signed-in user, the error is logged
        // and the batch is still returned with a null account.
        try {
            String masterId = TextUtil.encrypt(FirebaseAuth.getInstance().getCurrentUser().getEmail(), "emailKey");
            OrgProfile orgProfile = OrgProfile.getInstance(self);
            // Non-owner members send under the owner's id: the email of an OWNER teacher in the
            // list replaces the user's own, the last one found if there are several.
            if (orgProfile != null && orgProfile.getRole() != UserRole.OWNER) {
                for(Teacher teacher: orgProfile.getTeacherList()){
                    if(teacher.getUserRole() == UserRole.OWNER) {
                        masterId = TextUtil.encrypt(teacher.getEmailId(), "emailKey");
                    }
                }
            }

            String country = prefs.getString("user_country","").toUpperCase();
            smsAccount = new SmsAccount(masterId, 0, 0, country, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new SmsData(batch, smsAccount,null,sendSummary);
    }

    /**
     * Reads the file into a buffer sized to its length and parses it as a JSON array of
     * SmsMessage; any error, including a missing file, returns null, which makes onStartCommand
     * stop the service.
     */
    public final SmsMessage[] readSavedMessages(){
        try {
            String filePath = this.getFilesDir() + "/tempsms.json";
            File file = new File(filePath);
            int length = (int) file.length();
            byte[] fileData = new byte[length];
            BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
            stream.read(fileData, 0, length);
            stream.close();
            String jsonData = new String(fileData);
            SmsMessage[] messages = new Gson().fromJson(jsonData,SmsMessage[].class);
            return messages;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * commit writes synchronously, so the value is stored before the next getNextSmsIndex call.
     */
    public final void updateLastSmsIndex(int totalSent){
        int lastSms = prefs.getInt(examId.getExamName()+"_lastSMSIndexSent", -1);
        lastSms += totalSent;
        prefsEditor.putInt(examId.getExamName()+"_lastSMSIndexSent", lastSms);
        prefsEditor.commit();
    }

    /**
     * Keeps two totals, the per-exam count read by finishPublish and the app-wide count_sms, and
     * logs one analytics event per call; the callback calls it once per successful message.
     */
    public final void addSentCount(int totalSent){
        int sentCount = prefs.getInt(examId.getExamName() + "_sentSMSCount", 0);
        sentCount += totalSent;
        prefsEditor.putInt(examId.getExamName() + "_sentSMSCount", sentCount).commit();

        int smsCount = prefs.getInt("count_sms", 0);
        smsCount += totalSent;
        prefs.edit().putInt("count_sms", smsCount).commit();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mFirebaseAnalytics.logEvent("SMS_SENT", null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Later start commands are ignored while this instance is running, so only one send loop
        // runs.
        if (this.started) return START_STICKY;
        this.started = true;

        // A null intent, as when the system restarts the sticky service, leaves examId null and
        // the service stops itself below.
        examId= intent != null ? (ExamId) intent.getSerializableExtra("EXAM_ID") : null;
        sendSummary = intent != null && intent.getBooleanExtra("SEND_SMS_SUMMARY",false);
        if (examId != null) {
            smsMessages = readSavedMessages();
            if (smsMessages != null) {
                int nextIndex = getNextSmsIndex();
                showProgressNotification(NOTIFICATION_ID_PUBLISH_SMS_RESULT, smsMessages.length, nextIndex);
                sendNextBatch(smsMessages, null);
                return START_STICKY;
            }
        }

        stopSelf();
        return START_STICKY;
    }

    public final void showProgressNotification(int NOTIFICATION_ID, int max, int current) {
        // Cancel intent
        Intent cancelIntent = new Intent("STOP_SERVICE_PUBLISH_SMS_RESULT");
        // The broadcast reaches stopReceiver, which onCreate registered for this same action.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                this, 0, cancelIntent, PendingIntent.FLAG_IMMUTABLE);

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyManager == null) {
            return;
        }
        // Channels exist only from Android O; creating one that already exists just updates it, so
        // calling this on every progress update is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel1";
            String channelDescription = "publish result";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelDescription, importance);
            mNotifyManager.createNotificationChannel(mChannel);
        }

        mNotifyManager.notify(NOTIFICATION_ID, new NotificationHelper.Builder(self,  "channel1")
                .setContentTitle("EvalBee")
                .setContentText("Sent Sms : " + current)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_publish_orange)
                .setProgress(max, current, true)
                .addAction(R.drawable.ic_cancel, "Cancel", cancelPendingIntent)
                .build());
    }

    public final void showCompleteNotification(int notifyId, String[] messages, String title) {

        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel1";
            String channelDescription = "publish result";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, channelDescription, importance);
            mNotifyManager.createNotificationChannel(mChannel);
        }

        NotificationHelper.InboxStyle style = new NotificationHelper.InboxStyle();
        for (String msg : messages)
            style.addLine(msg);
        style.setBigContentTitle(title);

        Uri ringtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        mNotifyManager.notify(notifyId, new NotificationHelper.Builder(self,  "channel1")
                .setContentTitle("EvalBee")
                .setContentText(title)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setStyle(style)
                .setSmallIcon(R.drawable.ic_publish_orange)
                .setSound(ringtone)
                .build());
    }

    /**
     * The next index comes from preferences rather than a field, so progress carries over to a new
     * service instance.
     */
    public final void sendNextBatch(SmsMessage[] smsMessages, SmsAccount smsAccount) {
        int nextIndex = getNextSmsIndex();

        // Ends the run once every message is handled or a stop was requested; finishPublish stops
        // the service.
        if (nextIndex >= smsMessages.length || stopRequested) {
            finishPublish(smsMessages.length, smsAccount);
            return;
        }

        SmsData smsData = buildSmsData(nextIndex, smsMessages, batchSize, sendSummary);

        ServerRequest request = new RequestBuilder(this,
                AppUtils.getServerUrl()).build();
        // Stored in a field so stopReceiver can stop it; its result arrives in sendCallback, which
        // calls back into this method.
        smsSender = new SmsSender(smsData, request, sendCallback);
    }
}
