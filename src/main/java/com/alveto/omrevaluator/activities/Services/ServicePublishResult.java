/*
 * Publishes an exam's results to students by email and/or SMS from a started service, with a
 * progress notification that carries a Cancel action. onStartCommand reads the send options once,
 * builds the ranked rows with student names and starts the send chain. Progress is stored in the
 * SharedPreferences file MyPref as <examName>_lastIndexSent and <examName>_sentCount, and this
 * class never resets either key, so a later run for the same exam resumes after the last index.
 * The STOP_SERVICE_PUBLISH_RESULT broadcast sets stopRequested and cancels the current mailer. The
 * next sendNextReport call then ends the chain with a summary notification, a toast and stopSelf.
 */
package com.alveto.omrevaluator.activities.Services;

import android.app.Notification;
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
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.NotificationChannels;
import unnamed.OmrEvaluatorUtils;
import unnamed.ResultRow;
import unnamed.ReportMailer;
import unnamed.ReportRequest;
import unnamed.ResultCalculator;

/**
 * Sends one report per stored result of an exam, one at a time. Starting a ReportMailer hands
 * control to publishCallback, which advances the index and calls sendNextReport again. The
 * position is kept in shared prefs keyed by exam name.
 */
public class ServicePublishResult extends Service {

    private SharedPreferences prefs;
    /**
     * One editor is reused for every write, and each write is committed synchronously so the
     * stored index is current before the next report starts.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * This alias to the service is used inside the anonymous callback and receiver, where this
     * would mean the inner object.
     */
    ServicePublishResult service = this;
    /**
     * Holds the mailer currently sending, so stopReceiver can cancel it.
     */
    ReportMailer reportSender = null;
    private ExamId examId;
    /**
     * The value send_pending skips students whose result is already marked sent, and any other
     * value sends to everyone from the stored index onward.
     */
    private String pattern;
    private ArrayList<ResultRow> results;
    private boolean sendSms;
    private String ccEmail;
    private boolean sendEmail;
    private boolean includeRank;
    private boolean includeSheetImage;

    private ActionCallback publishCallback;
    private boolean stopRequested = false;
    /**
     * Sets stopRequested rather than stopping at once, so the chain finishes through
     * showCompleteNotification on its next step.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopRequested = true;
            if (reportSender != null) {
                reportSender.cancel();
            }
        }
    };

    /**
     * Set by the first start command that carries an intent. Later start commands return early, so
     * options and rows are read only once.
     */
    private boolean started = false;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // Called by ReportMailer once per report. On any outcome the index advances and the chain
        // continues, so a failed report is not retried in this run. Only a Boolean true marks the
        // result sent and raises sentCount.
        publishCallback = new ActionCallback() {
            @Override
            public void onAction(Object object) {
                if (object != null && object instanceof Boolean){
                    Boolean isSent = (Boolean) object;
                    if(isSent){
                        ResultRepository resultRepository = ResultRepository.getInstance(service);
                        // getNextIndex still points at the row that was just sent, because
                        // incrementLastIndexSent runs after this line. Swapping the two calls
                        // would mark the wrong roll number as sent.
                        resultRepository.updateResultSent(examId, results.get(getNextIndex()).getRollNo(), true);
                        incrementSentCount();
                        // The progress bar shows the index of the row just handled. After the
                        // first of ten reports it reads 0 of 10.
                        showProgressNotification(1, results.size(), getNextIndex());
                        incrementLastIndexSent();
                        sendNextReport(results);
                        // REPORT_SENT is broadcast only for successful sends, after the next
                        // report has been started.
                        sendReportSentBroadcast();
                    }else{
                        showProgressNotification(1, results.size(), getNextIndex());
                        incrementLastIndexSent();
                        sendNextReport(results);
                    }

                }else{
                    showProgressNotification(1, results.size(), getNextIndex());
                    incrementLastIndexSent();
                    sendNextReport(results);
                }
            }
        };

        IntentFilter stopFilter = new IntentFilter("STOP_SERVICE_PUBLISH_RESULT");
        // The receiver is registered here and unregistered in onDestroy, so stop requests are
        // heard for the whole life of the service.
        this.registerReceiver(stopReceiver, stopFilter, RECEIVER_EXPORTED);
    }

    private void sendReportSentBroadcast() {
        Intent intent = new Intent("REPORT_SENT");
        sendBroadcast(intent);
    }

    /**
     * Students missing from the class get the placeholder " - - - " as their name.
     */
    private void fillStudentNames(Context context, ArrayList<ResultRow> reportItems, String className) {
        for (ResultRow reportItem : reportItems) {
            StudentDataModel studentDataModel = ClassRepository.getInstance(context). getStudent(reportItem.getRollNo(), className);
            if(studentDataModel != null)
                reportItem.setStudentName(studentDataModel.getStudentName());
            else
                reportItem.setStudentName(" - - - ");
        }
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(stopReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(started){
            return START_STICKY;
        }
        // A null intent comes from a sticky restart that has no intent to redeliver. The service
        // then stops, and the stored index stays in prefs.
        if(intent == null){
            stopSelf();
            return START_NOT_STICKY;
        }
        started=true;
        pattern = intent.getStringExtra("SEND_PATTERN");
        sendSms = intent.getBooleanExtra("SEND_SMS", false);
        ccEmail = intent.getStringExtra("CC_EMAIL");
        sendEmail = intent.getBooleanExtra("SEND_EMAIL", false);
        includeRank = intent.getBooleanExtra("INCLUDE_RANK", false);
        includeSheetImage = intent.getBooleanExtra("INCLUDE_SHEET_IMG", false);
        examId = (ExamId) intent.getSerializableExtra("EXAM_ID");
        // Without an exam id, no rows are built and no report is sent.
        if(examId != null){
            results = buildReportList(examId);
            // The first notification shows the resumed position: 0 for a fresh exam, or 4 if
            // lastIndexSent was stored as 3.
            showProgressNotification(1, results.size(), getNextIndex());
            sendNextReport(results);
        }
        return START_STICKY;
    }

    /**
     * Builds one row per stored result, with correct, wrong and unattempted counts, total marks
     * and a grade from the template's grade levels. Ranks are assigned across the whole list by
     * the template's ranking method, then names are added. The stored index refers to positions in
     * this list, so resuming relies on getAllResultJson returning results in the same order.
     */
    private ArrayList<ResultRow> buildReportList(ExamId examId) {
        TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(service).getTemplateJson(examId);
        SheetTemplate2 sheetTemplate2 = templateDataJsonModel.getSheetTemplate();
        ArrayList<ResultDataJsonModel> resultDataJsons = ResultRepository.getInstance(service).getAllResultJson(examId);
        ArrayList<ResultRow> reportItems = new ArrayList<>();

        for (ResultDataJsonModel resultDataJson : resultDataJsons) {
            ResultItem resultItem = resultDataJson.getResultItem(sheetTemplate2);
            int correct = ResultCalculator.countCorrect(resultItem);
            int wrong = ResultCalculator.countIncorrect(resultItem);
            int unattempted = ResultCalculator.countUnattempted(resultItem);
            double totalMarks = resultItem.getTotalMarks();
            String grade = ResultCalculator.findGrade(totalMarks, sheetTemplate2.getGradeLevels());
            reportItems.add(new ResultRow(resultDataJson.getRollNo(), totalMarks, grade, correct, wrong, unattempted, resultDataJson.isSmsSent(), resultDataJson.isSynced(), resultDataJson.isPublished()));
        }
        ResultCalculator.assignRanks(reportItems, sheetTemplate2.getRankingMethod());
        fillStudentNames(service, reportItems, examId.getClassName());
        return reportItems;
    }

    /**
     * i is the notification id. Every call here passes 1, so progress and summary notifications
     * replace one another. The Cancel action's PendingIntent broadcasts the stop action that
     * stopReceiver handles.
     */
    private void showProgressNotification(int i, int size, int nextIndex) {
        Intent cancelIntent = new Intent("STOP_SERVICE_PUBLISH_RESULT");
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(
                this,
                0,
                cancelIntent,
                PendingIntent.FLAG_IMMUTABLE
        );
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyMgr == null) {
            return;
        }
        // Notification channels exist only from Android O, and the channel is created again on
        // every call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createChannel("channel1", "publish result", NotificationManager.IMPORTANCE_HIGH);
            mNotifyMgr.createNotificationChannel(channel);
        }

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(service, "channel1")
                        .setContentTitle("GradeDesk")
                        .setContentText("Sent Reports : " + nextIndex)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_publish_orange)
                        .setProgress(size, nextIndex, false)
                        .addAction(
                                R.drawable.ic_cancel,
                                "Cancel",
                                cancelPendingIntent
                        );

        Notification n = mBuilder.build();
        // Build the notification and issues it with notification manager.
        mNotifyMgr.notify(i, n);
    }

    /**
     * Shows each line in an inbox-style list with a sound, under the same channel as the progress
     * notification.
     */
    private void showSummaryNotification(int i, String[] mLines, String summaryText) {
        NotificationManager mNotifyMgr =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (mNotifyMgr == null) {
            return;
        }
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannels.createChannel("channel1", "publish result", NotificationManager.IMPORTANCE_HIGH);
            mNotifyMgr.createNotificationChannel(channel);
        }
        NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
        for (String mLine : mLines) {
            inboxStyle.addLine(mLine);
        }
        inboxStyle.setSummaryText(summaryText);

        // Issue the notification.
        // Because the ID remains unchanged, the existing notification is
        // updated.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(service, "channel1")
                        .setContentTitle("GradeDesk")
                        .setContentText(summaryText)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setStyle(inboxStyle)
                        .setSmallIcon(R.drawable.ic_publish_orange)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        Notification n = mBuilder.build();
        // Build the notification and issues it with notification manager.
        mNotifyMgr.notify(i, n);

    }
    private void incrementSentCount() {
        // A missing key counts as 0, so the first increment stores 1.
        int sentCount = prefs.getInt(examId.getExamName() + "_sentCount", 0);
        prefsEditor.putInt(examId.getExamName() + "_sentCount", ++sentCount);
        prefsEditor.commit();
    }
    private void incrementLastIndexSent() {
        // A missing key counts as -1, so the first increment stores 0, the index of the first row.
        int lastIndexSent = prefs.getInt(examId.getExamName() + "_lastIndexSent", -1);
        prefsEditor.putInt(examId.getExamName() + "_lastIndexSent", ++lastIndexSent);
        prefsEditor.commit();
    }


    private int getNextIndex() {
        // Returns 0 when no key is stored, and 5 when lastIndexSent is 4.
        return prefs.getInt(examId.getExamName() + "_lastIndexSent", -1) + 1;
    }

    /**
     * Students with no record, or with no usable contact, are skipped by recursing to the next
     * index. Only starting a ReportMailer waits for publishCallback.
     */
    private void sendNextReport(ArrayList<ResultRow> results) {
        int index = getNextIndex();
        // An empty result list gives index 0 >= 0, so the run completes at once with nothing sent.
        if (index >= results.size() || stopRequested) {
            showCompleteNotification(results.size());
            return;
        }

        ResultRow reportItem = results.get(index);
        StudentDataModel student = ClassRepository.getInstance(service).getStudent(reportItem.getRollNo(), examId.getClassName());
        if(student == null){
            incrementLastIndexSent();
            sendNextReport(results);
        }else{
            if(student.getEmailId().length()<3 && student.getPhoneNo().length()<8){
                incrementLastIndexSent();
                sendNextReport(results);
            }else {
                if(pattern.equals("send_pending")) {
                    // Results already marked sent are passed over but still counted in sentCount,
                    // so the summary includes them.
                    boolean isSent = ResultRepository.getInstance(service).getResultEmailSendStatus(examId, student.getRollNO());
                    if (isSent) {
                        incrementLastIndexSent();
                        incrementSentCount();
                        sendNextReport(results);
                    } else {
                        ReportRequest reportMessage = new ReportRequest(student.getStudentName(), examId.getExamName(), examId.getClassName(), student.getEmailId(), ccEmail, student.getPhoneNo(), sendEmail, sendSms, student.getRollNO(), reportItem.getRank(), examId.getExamDate(), includeSheetImage, includeRank);
                        // Creating the mailer starts the send, and the chain pauses until
                        // publishCallback runs.
                        reportSender = new ReportMailer(service, reportMessage, publishCallback);
                    }
                }else{
                    // This request is built the same way as in the send_pending branch.
                    ReportRequest reportMessage = new ReportRequest(student.getStudentName(), examId.getExamName(), examId.getClassName(), student.getEmailId(), ccEmail, student.getPhoneNo(), sendEmail, sendSms, student.getRollNO(), reportItem.getRank(), examId.getExamDate(), includeSheetImage, includeRank);
                    reportSender = new ReportMailer(service, reportMessage, publishCallback);
                }
            }
        }

    }

    private void showCompleteNotification(int size) {
        //publishing complet

        String[] sentSummary = {"Sent Reports : " + prefs.getInt(examId.getExamName() + "_sentCount", 0), "Pending Reports : " + (size - prefs.getInt(examId.getExamName() + "_sentCount", 0))};
        showSummaryNotification(1, sentSummary, examId.getExamName() + " - Publish Complete");
        OmrEvaluatorUtils.showTextToast(service, examId.getExamName() + " - Publish Complete, " + sentSummary[0] + ", " + sentSummary[1], Toast.LENGTH_SHORT, R.drawable.toast_blue);
        // Stopping the service leads to onDestroy, which unregisters stopReceiver.
        service.stopSelf();
    }
}
