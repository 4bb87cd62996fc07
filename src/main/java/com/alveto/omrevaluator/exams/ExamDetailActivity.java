/*
 * Shows one exam, received as a serialized ExamId in the launching intent, and acts on it:
 * scanning, answer keys, reports, Excel export, publishing, import and export of .exm files,
 * archiving and cloud sync. onCreate loads the template and wires the click handlers, and onResume
 * calls syncIfStale and then refreshExamState, which fills the screen and recomputes the cached
 * resultCount and cloudSyncOn. Cloud sync runs as a callback chain: pending report deletions, then
 * a template fetch, then uploadExamData, then reconcileResults, which may start one more full
 * resync. The repositories hold the lasting state, and the fields only cache it for the current
 * screen.
 */
package com.alveto.omrevaluator.exams;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.ArchiveSyncService;
import com.alveto.omrevaluator.activities.Services.ServicePublishResult;
import com.alveto.omrevaluator.activities.Services.SyncImageService;
import com.alveto.omrevaluator.activities.SplashActivity;
import com.alveto.omrevaluator.clients.SyncClients.CreateSyncExam;
import com.alveto.omrevaluator.clients.SyncClients.DeleteSyncReports;
import com.alveto.omrevaluator.clients.SyncClients.Models.ExamFile;
import com.alveto.omrevaluator.clients.SyncClients.Models.ExamPartialResponse;
import com.alveto.omrevaluator.clients.SyncClients.Models.PublishRequest;
import com.alveto.omrevaluator.clients.SyncClients.Models.PublishResponse;
import com.alveto.omrevaluator.clients.SyncClients.Models.Published;
import com.alveto.omrevaluator.clients.SyncClients.Models.ReportPendingActionFile;
import com.alveto.omrevaluator.clients.SyncClients.Models.SharedExamDetailsDto;
import com.alveto.omrevaluator.clients.SyncClients.Models.SharedExamPartial;
import com.alveto.omrevaluator.clients.SyncClients.Models.StudentResultPartialResponse;
import com.alveto.omrevaluator.clients.SyncClients.Models.SyncExamFile;
import com.alveto.omrevaluator.clients.SyncClients.PostPendingReports;
import com.alveto.omrevaluator.clients.SyncClients.PostPublishExam;
import com.alveto.omrevaluator.clients.SyncClients.SharedExamSyncClient;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.analysis.AnalysisActivity;
import com.alveto.omrevaluator.exams.sms.SmsActivity;
import com.alveto.omrevaluator.more.ProductAndServicesActivity;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamDataV1;
import com.alveto.omrevaluator.serializable.ExmVersions.ResultDataV1;
import com.alveto.omrevaluator.templateui.ExamSettingsActivity;
import com.alveto.omrevaluator.templateui.SetAnswerKeyActivity;
import com.alveto.omrevaluator.templateui.ViewTemplateActivity;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scansheet.ScanPaperActivity;
import com.alveto.omrevaluator.util.DataModels.AdsCount;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import unnamed.ActionCallback;
import unnamed.AbsenteesAdapter;
import unnamed.AnalyticsLogger;
import unnamed.BaseActivity;
import androidx.core.content.ContextCompat;
import unnamed.Constants;
import unnamed.DialogHelper;
import unnamed.ExamFileCodec;
import unnamed.ExcelCountUploader;
import unnamed.ExcelDownloader;
import unnamed.FullScreenDialog;
import com.google.gson.Gson;
import unnamed.OmrEvaluatorUtils;
import androidx.core.app.ActivityCompat;
import unnamed.PublishRequestFactory;
import unnamed.ResultCallback;
import unnamed.RewardAdHelper;
import unnamed.ScanCounter;
import unnamed.ScoreState;
import unnamed.SharedExamDialog;
import unnamed.SharedExamFetcher;
import unnamed.TemplateSyncClient;
import unnamed.UpgradeDialog;
import com.google.firebase.auth.FirebaseUser;

public class ExamDetailActivity extends BaseActivity {

    /**
     * Created in setupSwipeRefresh; a pull runs a sync only when cloud sync is on for this exam.
     */
    public SwipeRefreshLayout swipeRefresh;
    public FirebaseAnalytics analytics;
    public LinearLayout layoutSyncToggle;
    public SharedPreferences prefs;
    /**
     * One progress dialog is shared by publishExamToWeb and startPublishProgress; the publish
     * callback dismisses it, so a second publish reuses the same instance.
     */
    public ProgressDialog progressDialog;
    public SwitchCompat switchCloudSync;
    public SheetTemplate2 sheetTemplate;
    public ExamId examId;
    /**
     * Cached count of stored results, set by refreshExamState; validateExamForReports reads this
     * value instead of querying again, so it is only as fresh as the last refresh.
     */
    public long resultCount;
    /**
     * Mirrors the template's cloud-sync flag; onCreateOptionsMenu uses it to show or hide the
     * share item, and refreshExamState sets it before invalidateOptionsMenu.
     */
    public boolean cloudSyncOn;
    public Toolbar toolbar;
    public final int maxRetries = 2;
    /**
     * Counts reward-ad load failures for this activity instance only; nothing shown resets it, so
     * from the second failure on the fallback path in showRewardScanDialog is taken every time.
     */
    public int adLoadFailures = 0;
    /**
     * Replaced in onCreate by the secure Android ID and passed with versionCode to
     * OmrEvaluatorUtils.isWithinPeriod in startScanning.
     */
    public String androidId = "";
    /**
     * Stays 999 if the package lookup in onCreate throws; isScanAllowed uses the same fallback for
     * its own lookup.
     */
    public int versionCode = 999;
    /**
     * Reference to the activity for the anonymous listeners and callbacks, where a bare this would
     * mean the inner object.
     */
    public ExamDetailActivity activity = this;

    /**
     * Opens the system picker for any openable local file; the result comes back to
     * onActivityResult under request code 11, which then hands the stream to importExamData.
     */
    private void pickResultFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 11);
    }

    /**
     * The navigation button closes the screen with finish(), so it does the same as back.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_exam_detail);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Writes the exam and all its results to an encrypted .exm file in the app's external export
     * folder off the main thread, then offers to share it. Each export needs a new instance, since
     * an AsyncTask runs only once; runExportTask creates one per click.
     */
    public class ExportExamTask extends AsyncTask<Void, Void, Void> {
        public File exportFile;

        @Override
        public Void doInBackground(Void... voids) {
            File exportPath = getApplicationContext().getExternalFilesDir(Constants.EXPORT_FOLDER);
            if (!exportPath.exists()) {
                exportPath.mkdirs();
            }
            // Characters other than letters, digits, underscore and hyphen become underscores, so
            // an exam named "Unit 3/A" gives "Unit_3_A". showExportFileDialog builds the same name
            // and must stay in step with this code.
            String fileName = examId.getExamName() + "_" + examId.getExamDate();
            fileName = fileName.replaceAll("[^a-zA-Z0-9_-]", "_") + ".exm";
            exportFile = new File(exportPath, fileName);
            TemplateDataJsonModel templateData = TemplateRepository.getInstance(activity).getTemplateJson(examId);
            SheetTemplate2 sheetTemplate2 = templateData.getSheetTemplate();
            ArrayList<ResultDataJsonModel> resultDataJsonModels = ResultRepository.getInstance(activity).getAllResultJson(examId);
            FileOutputStream fos = null;
            try {
                // The template and every stored result are packed into one exam file model and
                // encrypted by ExamFileCodec before anything is written to disk.
                byte[] dataToSave = ExamFileCodec.encryptModel(
                        ExamFileCodec.createExamFile(sheetTemplate2, resultDataJsonModels, examId));
                fos = new FileOutputStream(exportFile);
                fos.write(dataToSave);
                fos.flush();
                fos.close();

            } catch (Exception e) {
                e.printStackTrace();
                // A failed encode or write removes the partial file, so onPostExecute finds no
                // file and shows no dialog.
                exportFile.delete();
            } finally {
                if (fos != null) try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        public void onPostExecute(Void unused) {
            super.onPostExecute(unused);
            // Runs on the main thread. The share dialog appears only when the file was written; a
            // failure gives no message to the user.
            if (exportFile.exists()) {
                showExportFileDialog();
            }
        }
    }

    /**
     * Compares the roll numbers the server reports as synced with the local results after an
     * upload. Only the counts are compared first: equal counts end the work. If the device holds
     * more, each result that is neither in the server set nor still waiting to upload is deleted
     * with its images. If the server holds more and isRecursive is false, the template's
     * last-synced time is reset to 0 and a full resync starts with true, so a second pass in the
     * same chain does not start another.
     */
    public final void reconcileResults(Set<Integer> syncedSet, final boolean isRecursive) {
        ResultRepository resultRepository = ResultRepository.getInstance(activity) ;
        long localCount = resultRepository.getAllResultCount(examId) ;
        if (syncedSet.size() == localCount) return;

        // Example: 5 local results, server set {1,2,3}, roll 4 still unsynced, roll 5 synced
        // earlier; only roll 5 is deleted, and roll 4 waits for the next upload.
        if (localCount > syncedSet.size()) {
            ArrayList<ResultDataJsonModel> resultList = resultRepository.getAllResultJson(examId);
            HashSet<Integer> unsyncedRolls = new HashSet<>();
            // Rolls still waiting to upload are collected first so they are never deleted just
            // because the server has not yet seen them.
            for (ResultDataJsonModel unsynced : resultRepository.getAllNotSyncedResults(examId)) {
                unsyncedRolls.add(unsynced.getRollNo());
            }
            for (ResultDataJsonModel jsonModel :
                    resultList) {
                // A synced local result whose roll number the server does not hold is removed
                // together with its sheet images, so no image is left without a result.
                if (!syncedSet.contains(jsonModel.getRollNo()) && !unsyncedRolls.contains(jsonModel.getRollNo())) {
                    resultRepository.deleteStudentResult(examId, jsonModel.getRollNo()) ;
                    resultRepository.deleteSheetImages(examId, jsonModel.getRollNo());
                }
            }
        } else {
            // The server holds more reports than the device: force a full resync once
            if (syncedSet.size() > localCount && !isRecursive) {
                TemplateRepository templateRepository = TemplateRepository.getInstance(activity) ;
                TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
                // Resetting to 0 makes the next template fetch pass 0 as the last-synced time
                // instead of the stored value.
                templateDataJsonModel.setLastSyncedOn(0L);
                templateRepository.saveOrUpdateTemplateJsonAsSynced(templateDataJsonModel);
                // Passing true marks this as the nested pass; the flag travels through
                // syncTemplate into ExamFetchCallback.
                syncCloudChanges(true);
            }
        }
    }

    public final void showScanImagesDialog() {
        DialogHelper.showDialog(activity, null, R.string.scan_sheet_images,
                R.string.msg_scan_sheet_img, R.string.close, 0, 0, 0);
    }

    /**
     * Asks ExcelCountUploader whether another Excel download is allowed and reacts to its answer.
     * A success with code 200 starts ExcelDownloader; a success with code 218 opens the reward
     * dialog; any other result shows an error dialog whose retry calls this method again with the
     * same flag.
     */
    public final void generateExcelReport(boolean includeAbsent) {
        // A local dialog, separate from the shared field, dismissed as soon as the check returns
        // whatever the outcome.
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.msg_create_excel_report));
        progressDialog.show();
        new ExcelCountUploader(activity, (isSuccess, response, data) -> {
            progressDialog.dismiss();
            if (isSuccess && response == 200) {
                new ExcelDownloader(activity, examId, includeAbsent);
            } else {
                if (isSuccess && response == 218) {
                    showRewardExcelDialog(includeAbsent);
                    FirebaseAnalytics.getInstance(activity).logEvent("ExcelLimit", null);
                } else {
                    showExcelErrorDialog(includeAbsent);
                    FirebaseAnalytics.getInstance(activity).logEvent("ExcelDownloadError", null);
                }
            }
        });
    }

    /**
     * Shows the shared progress dialog for a publish request before the request starts. Its
     * negative button (-2, BUTTON_NEGATIVE) calls clearListener on the request and closes the
     * dialog; the request object itself is not stopped here.
     */
    public final void startPublishProgress(PostPublishExam postPublishExam) {
        progressDialog.setMessage(getString(R.string.publishing_exam));
        // Style 0 is ProgressDialog.STYLE_SPINNER.
        progressDialog.setProgressStyle(0);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(-2, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                PostPublishExam pendingExam = postPublishExam;
                if (pendingExam != null) {
                    pendingExam.clearListener();
                }
                dialogInterface.dismiss();
            }
        });
        progressDialog.show();
    }

    /**
     * Decides whether an imported exam can be merged into the target exam by comparing the two
     * templates' answer option lists. The sizes must match, and each option's type must match from
     * index 1 upward; index 0 is not compared, and populateExamInfo likewise shows size minus one
     * as the question count.
     */
    public final boolean isTemplateCompatible(ExamId targetExamId, ExamDataV1 examData) {
        TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(activity).getTemplateJson(targetExamId);
        SheetTemplate2 sheetTemplate2 = templateDataJsonModel.getSheetTemplate();
        SheetTemplate2 importedTemplate = examData.getSheetTemplate2();

        if (sheetTemplate2.getAnswerOptions().size() != importedTemplate.getAnswerOptions().size()) return false;

        for (int i = 1; i < sheetTemplate2.getAnswerOptions().size(); i++) {
            if (sheetTemplate2.getAnswerOptions().get(i).type != importedTemplate.getAnswerOptions().get(i).type) return false;
        }
        return true;
    }

    /**
     * Starts the Play in-app review flow when at least 86400 units of getCurrentMinutes have
     * passed since the stored rating time and saves plus cancels of scans reach getRequestLimit.
     * The stored time starts at 0, so the first check depends only on the current value and the
     * scan count. The time is saved once the launch flow completes, successful or not, so the wait
     * starts again after any attempt; a failed request saves nothing and the next onCreate tries
     * again.
     */
    public final void maybePromptReview() {
        final int saveCount = prefs.getInt("count_saveScan", 0) ;
        final int cancelCount = prefs.getInt("count_cancelScan", 0);
        final int lastRated = prefs.getInt("last_rate_minutes", 0) ;
        final int now = OmrEvaluatorUtils.getCurrentMinutes();
        if (   (now - lastRated >= 86400)
                && (saveCount + cancelCount >= OmrEvaluatorUtils.getRequestLimit())) {
            final ReviewManager reviewManager = ReviewManagerFactory.create(this);
            reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
                if (request.isSuccessful()) {
                    Task flow = reviewManager.launchReviewFlow(activity, request.getResult());
                    flow.addOnCompleteListener(two-> {
                        prefs.edit().putInt("last_rate_minutes", now).apply();
                        if (flow.isSuccessful()) {
                            FirebaseAnalytics.getInstance(activity).logEvent("IN_APP_REVIEW_SUCCESS", null);
                        }
                    }) ;
                }
            }) ;
        }
    }

    /**
     * Entry for the Excel button. Reports need results and an answer key first. With an active
     * purchase the mode dialog gets false and downloads directly; without one the buy dialog gets
     * true, and its free-trial path then goes through the server count check in
     * generateExcelReport.
     */
    public final void startExcelDownload() {
        if (!validateExamForReports()) {
            return;
        }
        boolean has = OmrEvaluatorUtils.hasActivePurchase(activity);
        boolean flag = !has;
        if (has) {
            showExcelModeDialog(flag);
        } else {
            showBuyCloudDialog(flag);
        }
    }

    /**
     * Sends pending local changes to the server in one request: the template when it is marked
     * unsynced, and every result marked unsynced. On success the server's sync time is stored, the
     * template is marked synced, each sent result is checked against what is stored now, the roll
     * set is reconciled and UPDATE_REPORT_LIST is broadcast. On failure nothing local changes, so
     * the same data is sent again on the next sync.
     */
    public final void uploadExamData(final boolean isRecursive) {
        final ResultRepository resultRepository = ResultRepository.getInstance(activity);
        final TemplateRepository templateRepository = TemplateRepository.getInstance(activity);
        final TemplateDataJsonModel fetchedTemplate = templateRepository.getTemplateJson(examId);
        Long cloudId = fetchedTemplate.getCloudId();
        SyncExamFile syncExamFile = new SyncExamFile();
        syncExamFile.setExamId(cloudId);
        // The exam part is sent only when the template has local changes; otherwise the request
        // names the exam by cloud id alone.
        if (!fetchedTemplate.isSynced()) {
            SheetTemplate2 sheetTemplate2 = fetchedTemplate.getSheetTemplate();
            ExamPartialResponse examPartialResponse = new ExamPartialResponse(cloudId, fetchedTemplate.getLastUpdatedOn(), examId, new Gson().toJson(sheetTemplate2), sheetTemplate2.getTemplateVersion(), fetchedTemplate.isPublished() ? Published.PUBLISHED : Published.NOT_PUBLISHED,fetchedTemplate.getSharedType(), null, fetchedTemplate.isSyncImages());

            syncExamFile.setExam(examPartialResponse);
        }
        final ArrayList<ResultDataJsonModel> allNotSyncedResults = resultRepository.getAllNotSyncedResults(examId);
        ArrayList<StudentResultPartialResponse> studentResultPartialResponses = new ArrayList<>();
        for (ResultDataJsonModel unsyncedResult : allNotSyncedResults) {
            StudentResultPartialResponse studentResultPartialResponse = new StudentResultPartialResponse(
                    unsyncedResult.getRollNo(), 0L, unsyncedResult.getResultItemString(), 0, unsyncedResult.isPublished() ? Published.PUBLISHED : Published.NOT_PUBLISHED);
            studentResultPartialResponses.add(studentResultPartialResponse);
        }
        syncExamFile.setStudentResults(studentResultPartialResponses);
        new PostPendingReports(cloudId, syncExamFile, activity, new ResultCallback() {
            @Override
            public final void onResult(boolean isSuccess, int response, Object data) {
                if (isSuccess) {
                    SyncExamFile syncedFile = (SyncExamFile) data;
                    Long lastUpdatedOn = syncedFile.getSyncedOn();
                    // lastUpdatedOn moves only when the template itself was uploaded; lastSyncedOn
                    // moves on every successful upload and feeds the 3-minute check in
                    // syncIfStale.
                    if (!fetchedTemplate.isSynced()) {
                        fetchedTemplate.setLastUpdatedOn(lastUpdatedOn);
                    }
                    fetchedTemplate.setLastSyncedOn(lastUpdatedOn);
                    fetchedTemplate.setSynced(true);
                    templateRepository.saveOrUpdateTemplateJsonAsSynced(fetchedTemplate);
                    Iterator<ResultDataJsonModel> it = allNotSyncedResults.iterator();
                    while (it.hasNext()) {
                        ResultDataJsonModel resultDataJsonModel = it.next();
                        // A result changed while the request was running stays unsynced.
                        ResultDataJsonModel current = resultRepository.getResult(examId, resultDataJsonModel.getRollNo());
                        // Example: roll 7 was sent unpublished, then published while the request
                        // ran; the stored copy differs in its published flag, so it stays unsynced
                        // and is sent next time.
                        if (current != null && current.isPublished() == resultDataJsonModel.isPublished()
                                && java.util.Objects.equals(current.getResultItemString(), resultDataJsonModel.getResultItemString())) {
                            current.setSynced(true);
                            resultRepository.saveOrUpdateResultJsonAsSynced(current);
                        }
                    }
                    // Reconciling happens after the results are marked, so the results just
                    // uploaded are no longer in the unsynced set used there.
                    reconcileResults(syncedFile.getRollSet(), isRecursive);
                    // Other screens listening for UPDATE_REPORT_LIST learn that results may have
                    // changed; the broadcast is sent only after a successful upload.
                    Intent intent = new Intent("UPDATE_REPORT_LIST");
                    intent.putExtra("data_changed", true);
                    activity.sendBroadcast(intent);
                }
            }
        });
    }

    /**
     * Fetches server-side changes for this exam, starting from the template's stored cloud id and
     * last-synced time, and hands the result to ExamFetchCallback along with the template and the
     * recursion flag.
     */
    public final void syncTemplate(final boolean isRecursive) {
        final TemplateRepository templateRepository = TemplateRepository.getInstance(activity) ;
        final TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
        new TemplateSyncClient(templateDataJsonModel.getCloudId(), templateDataJsonModel.getLastSyncedOn(), activity,
                new ExamFetchCallback(this, templateDataJsonModel, isRecursive));
    }

    /**
     * Starts a full cloud sync. Image sync is started first and runs on its own. If a pending
     * report-action file exists, those deletions are sent first and the template sync runs only
     * after they succeed; if they fail, the chain stops there until the next sync.
     */
    public final void syncCloudChanges(final boolean isRecursive) {
        SyncImageService.startSync(activity);
        final ReportPendingActionFile loadReportPendingActionFile = OmrEvaluatorUtils.loadReportPendingActionFile(activity);
        if (loadReportPendingActionFile == null) {
            syncTemplate(isRecursive);
        } else {
            new DeleteSyncReports(loadReportPendingActionFile, activity, new ResultCallback() {
                @Override
                public final void onResult(boolean isSuccess, int response, Object data) {
                    if (isSuccess) {
                        // The sent actions are removed before syncTemplate, so a sync that fails
                        // later does not send the same deletions again.
                        OmrEvaluatorUtils.removeSentReportActions(activity, loadReportPendingActionFile);
                        syncTemplate(isRecursive);
                    }
                }
            });
        }
    }

    /**
     * Lists the class's students who have no result in this exam, each as a row of four strings:
     * exam name, an empty second column, roll number and student name. Example: class rolls
     * {1,2,3} with results for 1 and 3 give one row for roll 2. An empty class gives an empty
     * list.
     */
    public final ArrayList getAbsentees() {
        ArrayList absentees = new ArrayList();
        HashSet<Integer> allUniqueRollNumberForExam = ResultRepository.getInstance(activity).getAllUniqueRollNumberForExam(examId);
        for (StudentDataModel studentDataModel : ClassRepository.getInstance(activity).getStudents(examId.getClassName())) {
            if (!allUniqueRollNumberForExam.contains(studentDataModel.getRollNO())) {
                String[] row = new String[4];
                // Every cell starts as an empty string so the adapter never sees a null in the
                // unused column.
                for (int i = 0; i < row.length; i++) {
                    row[i] = "";
                }
                row[0] = examId.getExamName();
                row[2] = "" + studentDataModel.getRollNO();
                row[3] = studentDataModel.getStudentName();
                absentees.add(row);
            }
        }
        return absentees;
    }

    public final void openExamSettingsScreen(ExamId selectedExamId) {
        Intent intent = new Intent(activity, ExamSettingsActivity.class);
        intent.putExtra("EXAM_ID", selectedExamId);
        startActivity(intent);
    }

    public final void openSmsScreen() {
        Intent intent = new Intent(activity, SmsActivity.class);
        intent.putExtra("EXAM_ID", examId);
        startActivity(intent);
    }

    /**
     * NEW_TASK together with CLEAR_TASK removes this activity and the rest of the back stack, so
     * back cannot return here after the splash screen opens.
     */
    public final void openSplashScreen() {
        Intent intent = new Intent(activity, SplashActivity.class);
        intent.putExtra("BLOCK_NO_SYNC", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public final void openResultActivity() {
        Intent intent = new Intent(activity, ResultActivity.class);
        intent.putExtra("EXAM_ID", examId);
        startActivity(intent);
    }

    public final void openTemplateScreen() {
        Intent intent = new Intent(activity, ViewTemplateActivity.class);
        intent.putExtra("EXAM_ID", examId);
        startActivity(intent);
    }

    /**
     * Wires every tile on the screen. Both the start-scanning button and the scan tile ask for
     * camera permission first; when permission is missing, the grant result in
     * onRequestPermissionsResult starts scanning instead.
     */
    public final void setupListeners() {
        setupAnswerKeyClick();
        setupScanClick();
        setupSettingsClick();
        setupViewSheetClick();
        setupWebFeaturesClick();
        setupViewReportsClick();
        setupDownloadExcelClick();
        setupAnalysisClick();
        setupPublishClick();
        setupAbsenteesClick();
        setupExportClick();
        setupImportExamClick();
        setupImportImageClick();

        findViewById(R.id.button_start_scanning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ensureCameraPermission()) return;
                startScanning();
            }
        });

        findViewById(R.id.button_view_reports).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResultActivity();
            }
        });
    }

    /**
     * Loads the sharing details of a cloud exam and opens the sharing dialog. Only a success with
     * code 200 opens it; anything else shows a connection error toast.
     */
    public final void fetchSharedExamInfo() {
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.msg_fetching_info));
        progressDialog.show();

        final TemplateDataJsonModel templateData = TemplateRepository.getInstance(activity).getTemplateJson(examId);
        // Ownership is decided on this device by comparing the template's stored user id with the
        // signed-in user; a null stored id counts as not owner.
        final boolean isExamOwner = templateData.getUserId()!= null && templateData.getUserId().equals(FirebaseAuth.getInstance().getCurrentUser().getUid());
        new SharedExamFetcher(templateData.getCloudId(), activity, new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, int responseCode, Object data) {
                progressDialog.dismiss();
                if (isSuccess && responseCode == 200) {
                    SharedExamDetailsDto sharedExamDetailsDto = (SharedExamDetailsDto) data;

                    showSharedExamDetails(sharedExamDetailsDto, isExamOwner);

                } else {
                    OmrEvaluatorUtils.showTextToast(activity, getString(R.string.msg_fail_connect_server), R.drawable.ic_error, R.drawable.toast_red);
                }
            }
        });


    }

    public final void showPublishOptions() {
        showPublishModeDialog();
    }

    /**
     * Opens the scanner only when both the period check and isScanAllowed pass and
     * OmrEvaluatorUtils.canUseApp allows it. If a check in the first pair fails, the user goes to
     * the splash screen with the task cleared. If only canUseApp fails, the reward dialog offers
     * more scans.
     */
    public final void startScanning() {
        if (OmrEvaluatorUtils.isWithinPeriod(30, prefs, versionCode, androidId) && isScanAllowed()) {
            FirebaseAnalytics.getInstance(activity).logEvent("CONNECTION_SUCCESS_VALID", null);
            if (OmrEvaluatorUtils.canUseApp(activity)) {
                Intent intent = new Intent(activity, ScanPaperActivity.class);
                intent.putExtra("EXAM_ID", examId);
                intent.putExtra("START_SCAN", true);
                startActivity(intent);
            } else {
                showRewardScanDialog();
            }
        } else {
            FirebaseAnalytics.getInstance(activity).logEvent("CONNECTION_SUCCESS_INVALID", null);
            openSplashScreen();
        }
    }

    /**
     * Publishes the exam's reports to the web. The request is built from the current user's email
     * and display name. A request with no publish entries stops at a dialog asking for student
     * emails, and no network call is made. Otherwise the progress dialog is shown before
     * fetchToken starts the request, so the callback always has a visible dialog to dismiss.
     */
    public final void publishExamToWeb(boolean includeRank, boolean ccEmail, Long expiresOn) {
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        PublishRequest publishRequest = PublishRequestFactory.create(activity, examId, includeRank, ccEmail, expiresOn, currentUser.getEmail(), currentUser.getDisplayName());
        if (publishRequest.publishMetaDataDtos.size() == 0) {
            DialogHelper.showDialog(activity, null, 0, R.string.msg_add_student_email,
                    R.string.close, 0, 0, 0);
            return;
        }
        final PostPublishExam postPublishExam = new PostPublishExam(publishRequest, activity,new ResultCallback() {
            @Override
            public void onResult(boolean isSuccess, int responseCode, Object data) {
                progressDialog.dismiss();

                if (isSuccess) {
                    PublishResponse publishResponse = (PublishResponse) data;
                    // The server's roll set and cloud id decide what is marked published locally,
                    // so only reports the server accepted are flagged; the toast shows how many.
                    ResultRepository.getInstance(activity).markResultAsPublished(examId, publishResponse.rollSet);
                    TemplateRepository.getInstance(activity).markExamAsPublished(examId, publishResponse.cloudId);
                    OmrEvaluatorUtils.showTextToast(activity, getString(R.string.published) + " " + publishResponse.rollSet.size() + " " + getString(R.string.reports), R.drawable.ic_tick_white, R.drawable.toast_blue);
                    FirebaseAnalytics.getInstance(activity).logEvent("WebPublishSuccess", null);

                } else {
                    OmrEvaluatorUtils.showResToast(activity, R.string.exam_publish_fail, R.drawable.ic_error, R.drawable.toast_red);
                    FirebaseAnalytics.getInstance(activity).logEvent("WebPublishFail", null);

                }
            }
        });

        startPublishProgress(postPublishExam);
        postPublishExam.fetchToken();
    }

    /**
     * Reloads the template and result count and updates the screen, the sync toggle and the
     * toolbar menu. Called from onResume, after pull-to-refresh and after cloud changes, so every
     * path that changes stored data ends here.
     */
    public final void refreshExamState() {

        TemplateDataJsonModel templateData = TemplateRepository.getInstance(activity).getTemplateJson(examId);
        if (templateData != null) {
            sheetTemplate = templateData.getSheetTemplate();
            populateExamInfo(templateData, sheetTemplate);
        }
        resultCount = ResultRepository.getInstance(activity).getAllResultCount(examId);

        layoutSyncToggle = findViewById(R.id.layout_syn_onOff);
        // The on/off toggle shows only while cloud sync is off; once sync is on the exam cannot be
        // switched back from this screen.
        if (!templateData.isCloudSyncOn()) {
            layoutSyncToggle.setVisibility(View.VISIBLE);
            cloudSyncOn = false;
        } else {
            layoutSyncToggle.setVisibility(View.GONE);
            cloudSyncOn = true;
        }
        // Makes the system call onCreateOptionsMenu again so the share item follows the new
        // cloudSyncOn value.
        this.invalidateOptionsMenu();

    }

    /**
     * Fills the exam header: name, class, question count, scan progress, answer-key state, date
     * tiles and sharing badge. The scan count shows "scanned/class size", or just the scanned
     * count when the class has no students.
     */
    public final void populateExamInfo(TemplateDataJsonModel userSelectedExam, final SheetTemplate2 sheetTemplate2) {
        TextView textViewExamName = findViewById(R.id.textView_exam_name);
        TextView textViewTotalQuestion = findViewById(R.id.textView_totalQue);
        TextView textViewScanCount = findViewById(R.id.textView_scan_count);
        TextView textViewExamDate = findViewById(R.id.tv_exam_date);
        TextView textViewExamMonth = findViewById(R.id.tv_exam_month);
        TextView textViewClassName = findViewById(R.id.textView_class_name);
        TextView textViewKeyAvailable = findViewById(R.id.text_view_key_available);
        ProgressBar progressBarScanCount = findViewById(R.id.progressBar_scan_count);

        long studentCountInAClass = ClassRepository.getInstance(activity).getNumberOfStudentForAClass(examId.getClassName());
        long scannedStudentCount = ResultRepository.getInstance(activity).getAllResultCount(examId);
        // Example: 12 scanned in a class of 40 shows "12/40"; with no class list it shows "12".
        textViewScanCount.setText(scannedStudentCount + "" + (studentCountInAClass > 0 ? "/" + studentCountInAClass : ""));

        int progress = 0;
        // Example: 12*100/40 gives 30 by integer division. With no class list but at least one
        // scan the bar is fixed at 50, and with no scans it stays 0.
        if (studentCountInAClass > 0) {
            progress = (int) (scannedStudentCount * 100 / studentCountInAClass);
        } else if (scannedStudentCount > 0) {
            progress = 50;
        }

        // Before the first scan the big button offers scanning; afterwards it is replaced by the
        // view-reports button.
        findViewById(R.id.button_start_scanning).setVisibility(scannedStudentCount > 0 ? View.GONE : View.VISIBLE);
        findViewById(R.id.button_view_reports).setVisibility(scannedStudentCount > 0 ? View.VISIBLE : View.GONE);

        progressBarScanCount.setProgress(progress);
        textViewExamName.setText(userSelectedExam.getExamId().getExamName());
        textViewTotalQuestion.setText(sheetTemplate2.getAnswerOptions().size() - 1 + "");
        textViewClassName.setText(userSelectedExam.getExamId().getClassName());
        String examDate = userSelectedExam.getExamId().getExamDate();
        // Keys count as available when the key array is not null, which is a weaker check than
        // validateExamForReports, which also needs a first entry.
        boolean keysAvailable = (sheetTemplate2.getAnswerKeys() != null);
        textViewKeyAvailable.setText(getString(keysAvailable ? R.string.available : R.string.not_available));
        // The stored exam date must be in yyyy-MM-dd form; if parsing fails the day and month
        // views keep their earlier text.
        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        try {
            Date date = simpleDateFormat.parse(examDate);
            textViewExamDate.setText(android.text.format.DateFormat.format("dd", date));  // 20
            textViewExamMonth.setText(android.text.format.DateFormat.format("MMM", date)); // Jun

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // All four sharing badges are hidden first so that exactly one is shown. An exam without
        // cloud sync, or with a sharing type other than PUBLIC, PRIVATE or SHARED, shows the
        // not-synced badge.
        findViewById(R.id.linear_layout_public).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_private).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_shared).setVisibility(View.GONE);
        findViewById(R.id.linear_layout_not_synced).setVisibility(View.GONE);
        if (userSelectedExam.isCloudSyncOn()) {
            switch (userSelectedExam.getSharedType()) {
                case PUBLIC:
                    findViewById(R.id.linear_layout_public).setVisibility(View.VISIBLE);
                    break;
                case PRIVATE:
                    findViewById(R.id.linear_layout_private).setVisibility(View.VISIBLE);
                    break;
                case SHARED:
                    findViewById(R.id.linear_layout_shared).setVisibility(View.VISIBLE);
                    break;
                default:
                    findViewById(R.id.linear_layout_not_synced).setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            findViewById(R.id.linear_layout_not_synced).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Merges results from an .exm file into this exam. The file must decode and its template must
     * match this exam's answer options. Each imported roll then replaces any local result and
     * sheet images for that roll, and is saved as unsynced and unpublished so the next sync
     * uploads it. The success dialog counts every result in the file, including any whose save
     * returned false.
     */
    public final void importExamData(InputStream inputStream, Uri uri) {
        try {
            // The whole stream is read into memory before decoding; the caller closes the stream
            // afterwards.
            byte[] bytesData = IOUtils.toByteArray(inputStream);

            ExamDataV1 examData = ExamFileCodec.readExamFile(bytesData);

            if (examData == null) {
                showErrorDialog(R.string.error, activity.getString(R.string.msg_invalid_exam_data));
                return;
            }

            if (!isTemplateCompatible(examId, examData)) {
                showErrorDialog(R.string.error, activity.getString(R.string.msg_select_compatible_exam));
                return;
            }

            ArrayList<ResultDataV1> resultDataList = examData.getResults();
            for (ResultDataV1 resultDataV1 : resultDataList) {
                ResultDataJsonModel resultDataJsonModel = new ResultDataJsonModel(examId.getExamName(), resultDataV1.getRollno(), examId.getClassName(), examId.getExamDate(), resultDataV1.getResultItem2(), false, false);
                ResultRepository resultRepository = ResultRepository.getInstance(activity);
                // The old result and its images are removed first, so an imported roll never keeps
                // images from an earlier scan.
                resultRepository.deleteStudentResult(examId, resultDataJsonModel.getRollNo());
                resultRepository.deleteSheetImages(examId, resultDataJsonModel.getRollNo());
                if (resultRepository.saveOrUpdateResultJsonAsNotSynced(resultDataJsonModel)) {
                    FirebaseAnalytics.getInstance(activity).logEvent("ResultMergeSave", null);
                }
            }
            showErrorDialog(R.string.import_successful, resultDataList.size() + " " + getString(R.string.msg_student_report_imported));

        } catch (IOException e) {
            // Read and decode failures are logged and reported to the user.
            e.printStackTrace();
            showErrorDialog(R.string.error, activity.getString(R.string.msg_invalid_exam_data));
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(R.string.error, activity.getString(R.string.msg_invalid_exam_data));
        }

    }

    /**
     * Handles only the switch turning on; turning it off does nothing here. The sharing dialog
     * returns null on cancel, which unchecks the switch. Without an active purchase the switch is
     * unchecked through showCloudSyncRequired. With a purchase the exam is created on the server,
     * its cloud id, owner and sharing settings are saved, and a first sync starts.
     */
    public final void setupCloudSyncSwitch() {
        switchCloudSync.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    SharedExamDialog sharedExamDialog = new SharedExamDialog(activity, null, true, new ActionCallback() {
                        @Override
                        public void onAction(Object data) {
                            if (data == null) {
                                switchCloudSync.setChecked(false);
                                return;
                            }
                            SharedExamPartial sharedExamPartial = (SharedExamPartial) data;

                            if (OmrEvaluatorUtils.hasActivePurchase(activity)) {
                                TemplateRepository templateRepository = TemplateRepository.getInstance(activity);

                                TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
                                SheetTemplate2 sheetTestTemplate = templateDataJsonModel.getSheetTemplate();
                                // 31536000000 ms is 365 days of 86400000 ms.
                                ExamFile examFile = new ExamFile(examId, sheetTestTemplate.getTemplateVersion(), new Gson().toJson(sheetTestTemplate), 31536000000L // 1 year duration
                                        ,sharedExamPartial.getSharedType(), sharedExamPartial.getTeachers(), sharedExamPartial.isSyncImages());
                                final ProgressDialog progressDialog = new ProgressDialog(activity, R.style.DialogAlert);
                                progressDialog.setMessage(getString(R.string.please_wait));
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                                progressDialog.setCanceledOnTouchOutside(false);
                                progressDialog.show();
                                CreateSyncExam createSyncExam = new CreateSyncExam(examFile, activity, new ResultCallback() {
                                    @Override
                                    public void onResult(boolean isSuccess, int response, Object data) {
                                        progressDialog.dismiss();
                                        if (isSuccess) {
                                            CreateSyncExam.ResponseCreateExam responseCreateExam = (CreateSyncExam.ResponseCreateExam) data;
                                            templateDataJsonModel.setCloudId(responseCreateExam.getId());
                                            // A last-synced time of 0 makes the first template
                                            // fetch after enabling start from 0 rather than from a
                                            // stored time.
                                            templateDataJsonModel.setLastSyncedOn(0L);
                                            templateDataJsonModel.setLastUpdatedOn(responseCreateExam.getUpdatedOn());
                                            templateDataJsonModel.setCloudSyncOn(true);
                                            templateDataJsonModel.setSynced(true);
                                            templateDataJsonModel.setUserId(responseCreateExam.getUserId());
                                            templateDataJsonModel.setSharedType(responseCreateExam.getSharedType());
                                            templateDataJsonModel.setSyncImages(responseCreateExam.isSyncImages());
                                            templateRepository.saveOrUpdateTemplateJsonAsSynced(templateDataJsonModel);
                                            layoutSyncToggle.setVisibility(View.GONE);
                                            syncCloudChanges(false);
                                            refreshExamState();


                                        } else {
                                            switchCloudSync.setChecked(false);
                                            // A 500 response shows the exam-already-exists
                                            // message; every other failure shows the general sync
                                            // error, and in both cases the switch goes back off.
                                            if (response == 500) {
                                                OmrEvaluatorUtils.showTextToast(activity, getString(R.string.msg_exam_exist), R.drawable.ic_error, R.drawable.toast_red);
                                            } else {
                                                OmrEvaluatorUtils.showTextToast(activity, getString(R.string.sync_failed), R.drawable.ic_error, R.drawable.toast_red);
                                            }
                                        }

                                    }
                                });
                            } else {
                                showCloudSyncRequired();
                            }

                        }

                    });
                    sharedExamDialog.show();
                }
            }
        });
    }

    public final void setupSettingsClick() {
        findViewById(R.id.layout_exam_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openExamSettingsScreen(examId);
            }
        });
    }

    public final void setupAbsenteesClick() {
        findViewById(R.id.layout_absentees).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAbsenteesDialog();
            }
        });
    }

    /**
     * Analysis needs at least one result and an answer key, the same gate as Excel and publishing.
     */
    public final void setupAnalysisClick() {
        findViewById(R.id.layout_view_analysis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateExamForReports()) {
                    return;
                }

                Intent intent = new Intent(activity, AnalysisActivity.class);
                intent.putExtra("EXAM_ID", examId);
                startActivity(intent);
            }
        });
    }

    public final void setupDownloadExcelClick() {
        findViewById(R.id.layout_download_excel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startExcelDownload();
            }
        });
    }

    public final void setupExportClick() {
        findViewById(R.id.layout_export_exm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runExportTask();
            }
        });
    }

    public final void setupImportExamClick() {
        findViewById(R.id.layout_import_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImportExamDialog(examId);

            }
        });
    }

    public final void setupImportImageClick() {
        findViewById(R.id.layout_import_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showScanImagesDialog();

            }
        });
    }

    public final void setupAnswerKeyClick() {
        findViewById(R.id.layout_answer_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, SetAnswerKeyActivity.class);
                intent.putExtra("EXAM_ID", examId);
                startActivity(intent);
            }
        });
    }

    public final void setupPublishClick() {
        findViewById(R.id.layout_publish_exam).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!validateExamForReports()) {
                    return;
                }
                showPublishOptions();
            }
        });
    }

    public final void setupScanClick() {
        findViewById(R.id.layout_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ensureCameraPermission()) return;
                startScanning();
            }
        });
    }

    public final void setupViewReportsClick() {
        findViewById(R.id.layout_view_reports).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openResultActivity();
            }
        });
    }

    public final void setupViewSheetClick() {
        findViewById(R.id.layout_view_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTemplateScreen();
            }
        });
    }

    public final void setupWebFeaturesClick() {
        findViewById(R.id.layout_web_features).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebFeaturesDialog();
            }
        });
    }

    /**
     * A pull syncs only exams with cloud sync on, then refreshes right away and stops the spinner;
     * the screen does not wait for the sync callbacks, which refresh again through their own
     * paths.
     */
    public final void setupSwipeRefresh() {
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                TemplateDataJsonModel templateData = TemplateRepository.getInstance(activity).getTemplateJson(examId);
                if (templateData != null && templateData.isCloudSyncOn()) {
                    syncCloudChanges(false);
                }
                refreshExamState();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Retry reruns the server check with the same include-absent choice; cancel just closes.
     */
    public final void showExcelErrorDialog(final boolean includeAbsent) {
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public final void onAction(Object obj) {
                generateExcelReport(includeAbsent);
            }
        };
        DialogHelper.showDialog(activity, actionCallback, R.string.error, R.string.msg_error_excel_download,
                R.string.retry, R.string.cancel, 0, R.drawable.icon_alerttriangle);
    }

    /**
     * The include-absent choice is handed to UploadActionCallback so the report can continue with
     * the same setting after the dialog.
     */
    public final void showRewardExcelDialog(final boolean includeAbsent) {
        FirebaseAnalytics.getInstance(activity).logEvent("REWARD_EXCEL_DIALOG_SHOWN", null);
        new UpgradeDialog(activity, getString(R.string.msg_upgrade_acc_2),
                getString(R.string.msg_watch_ads_for_extra_downloads),
                new UploadActionCallback(this, includeAbsent));
    }

    /**
     * Offers more scans when canUseApp refuses. "UPGRADE" opens the products screen. "WATCH_VIDEO"
     * shows a rewarded ad; on reward the scan counter gets 50 when totalScan is below 200 and 25
     * otherwise, e.g. totalScan 150 gives 50.
     */
    public final void showRewardScanDialog() {
        FirebaseAnalytics.getInstance(activity).logEvent("REWARD_SCAN_DIALOG_SHOWN", null);
        new UpgradeDialog(activity, getString(R.string.msg_upgrade_acc),
                getString(R.string.msg_watch_ads_for_extra_scan), new ActionCallback() {
            @Override
            public void onAction(Object data) {
                if (data != null && data.equals("UPGRADE")) {
                    Intent intent = new Intent(activity, ProductAndServicesActivity.class);
                    startActivity(intent);
                }

                if (data != null && data.equals("WATCH_VIDEO")) {
                    // While AdsCount.skipped is 0 the ad is not shown at all: 10 is given through
                    // ScanCounter.subtractScans, the skip is counted and a loading toast appears.
                    if (AdsCount.skipped == 0) {
                        ScanCounter.subtractScans(activity, 10);
                        AdsCount.incrementSkipped(activity);
                        FirebaseAnalytics.getInstance(activity).logEvent("REWARD_SCAN_LOAD_FAIL_SKIP", null);
                        OmrEvaluatorUtils.showTextToast(activity, getString(R.string.msg_ad_is_loading), R.drawable.ic_error, R.drawable.toast_red);
                        return;
                    }
                    RewardAdHelper.showRewardAd(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            AdsCount.incrementWatched(activity);
                            int scanRew = ScanCounter.totalScan < 200 ? 50 : 25;
                            ScanCounter.subtractScans(activity, scanRew);
                            FirebaseAnalytics.getInstance(activity).logEvent("REWARD_SCAN_GRANTED", null);
                            OmrEvaluatorUtils.showTextToast(activity, "Extra scan rewarded", R.drawable.ic_tick_white, R.drawable.toast_blue);
                        }
                    }, new RewardAdHelper.LoadFailListener() {
                        @Override
                        public void onLoadFailed(LoadAdError loadAdError) {
                            adLoadFailures++;
                            // The first load failure only shows a toast; from the second failure
                            // in this activity on, 10 is given and the skip counted without a
                            // toast.
                            if (adLoadFailures > 1) {
                                // Ad failed more than once: let the user continue anyway
                                ScanCounter.subtractScans(activity, 10);
                                AdsCount.incrementSkipped(activity);
                                FirebaseAnalytics.getInstance(activity).logEvent("REWARD_SCAN_LOAD_FAIL_SKIP", null);

                            } else {
                                FirebaseAnalytics.getInstance(activity).logEvent("REWARD_SCAN_LOAD_FAIL", null);
                                OmrEvaluatorUtils.showTextToast(activity, getString(R.string.msg_ad_failed_to_load), R.drawable.ic_error, R.drawable.toast_red);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Unchecks the cloud-sync switch, since sync was not enabled, then offers to open the products
     * screen.
     */
    public final void showCloudSyncRequired() {
        switchCloudSync.setChecked(false);

        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                Intent intent = new Intent(activity, ProductAndServicesActivity.class);
                startActivity(intent);
            }
        };
        DialogHelper.showDialog(activity, actionCallback, R.string.cloud_storage_required,
                R.string.msg_cloud_storage_require, R.string.buy, R.string.cancel, 0, 0);
    }

    /**
     * Shown to users without a purchase before an Excel download. Buy opens the products screen;
     * the free-trial button opens the mode dialog with keyBool, which is true from
     * startExcelDownload and so routes through the server download count.
     */
    public final void showBuyCloudDialog(final boolean keyBool) {
        MaterialAlertDialogBuilder builder;
        builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        builder.setTitle(R.string.buy_cloud_storage).setMessage(R.string.msg_add_cloud_access);
        builder.setPositiveButton(R.string.buy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(activity, ProductAndServicesActivity.class);
                startActivity(intent);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.use_free_trial, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                showExcelModeDialog(keyBool);
                dialogInterface.dismiss();
            }
        });
        AlertDialog create = builder.create();
        create.show();
    }

    /**
     * Only request code 11, from pickResultFile, with RESULT_OK is handled. The stream is opened
     * for importExamData and closed by try-with-resources after the import returns.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 11 && resultCode == RESULT_OK) {
            Uri data = intent.getData();
            try (InputStream inputStream = activity.getContentResolver().openInputStream(data)) {
                importExamData(inputStream, data);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Setup order matters: prefs, the shared progress dialog and androidId exist before any
     * handler can run. A missing EXAM_ID extra or a missing stored template ends the activity
     * before the listeners are set; when finish is called inside onCreate, Android skips onResume,
     * so syncIfStale never runs without an exam.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.alveto.omrevaluator.R.layout.activity_exam_detail);

        setupToolbar();
        analytics = AnalyticsLogger.create(this);
        prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(activity, R.style.DialogAlert);
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final Serializable extras = getIntent().getSerializableExtra("EXAM_ID");
        if (extras == null) {
            AnalyticsLogger.logEvent(analytics, "RA_EXAMID_NULL", androidId);
            finish();
            return;
        }

        try {
            // If the lookup fails, versionCode keeps its default of 999.
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        examId = (ExamId) extras;
        TemplateRepository templateRepository = TemplateRepository.getInstance(activity);
        TemplateDataJsonModel fetchedTemplate = templateRepository.getTemplateJson(examId);
        if (fetchedTemplate == null) {
            AnalyticsLogger.logEvent(analytics, "RA_OC_TEMPLATE_NULL", androidId);
            finish();
            return;
        }
        sheetTemplate = fetchedTemplate.getSheetTemplate();
        // The switch must be looked up before setupCloudSyncSwitch attaches its listener.
        switchCloudSync = findViewById(R.id.switch_cloud_sync);

        maybePromptReview();

        setupCloudSyncSwitch();

        setupSwipeRefresh();

        setupListeners();
    }

    /**
     * The share item depends on cloudSyncOn, which is false until the first refreshExamState; that
     * refresh calls invalidateOptionsMenu, so the menu is built again with the right value.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu_exam, menu);
        final MenuItem item = menu.findItem(R.id.item_share);
        item.setVisible(cloudSyncOn);
        return true;
    }

    /**
     * Share loads the sharing details and archive asks for confirmation. Returning false for every
     * item leaves any default handling to the system.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_share:
                fetchSharedExamInfo();
                break;
            case R.id.item_archive:
                archiveExam(examId);
                break;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Request code 2 is the one used by ensureCameraPermission; grant result 0 is
     * PackageManager.PERMISSION_GRANTED, so a granted camera permission continues straight into
     * scanning.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == 0 && 2 == requestCode) {
            startScanning();
        }
    }

    /**
     * Sync runs before the refresh, but the refresh does not wait for it; the screen first shows
     * local data and the sync callbacks update it later.
     */
    @Override
    public void onResume() {
        super.onResume();
        syncIfStale();
        refreshExamState();
    }

    /**
     * Publishes to the web with optional email copies. The include-rank choice is saved
     * synchronously with commit so the checkbox starts the same way next time. The publish call
     * receives only whether the copy switch is on, and 0 as expiresOn.
     */
    public final void showPublishEmailDialog() {
        MaterialAlertDialogBuilder builder;
        AlertDialog create;
        builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_publish_result_via_email, null);
        builder.setView(inflate);
        builder.setTitle(R.string.send_reports_via_email);
        final TextView editText_ccEmailId = inflate.findViewById(R.id.textView_ccEmailId);
        final SwitchCompat mSwitch = inflate.findViewById(R.id.switch_ccEmail);
        final CheckBox checkBox = inflate.findViewById(R.id.checkBox_includeRank);
        checkBox.setChecked(prefs.getBoolean("include_rank", false));
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The copy address shows only when the switch is on and a user is signed in; it is
                // filled from the account email.
                if (isChecked && currentUser != null) {
                    editText_ccEmailId.setVisibility(View.VISIBLE);
                    editText_ccEmailId.setText(currentUser.getEmail());
                } else {
                    editText_ccEmailId.setVisibility(View.GONE);
                }
            }
        });
        builder.setPositiveButton(R.string.publish, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                String charSequence = editText_ccEmailId.getText().toString();
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("include_rank", checkBox.isChecked());
                edit.commit();
                publishExamToWeb(checkBox.isChecked(), mSwitch.isChecked(), 0L);
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        create = builder.create();
        create.show();
    }

    /**
     * Sends reports by email through ServicePublishResult instead of the web. The dialog uses its
     * own layout buttons, so the dialog is created first and captured by their listeners for
     * dismissal.
     */
    public final void showEmailOnlyPublishDialog() {
        MaterialAlertDialogBuilder builder;
        AlertDialog create;
        builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_publish_emailonly, null);
        builder.setView(inflate);
        builder.setTitle(R.string.send_reports_via_email);
        final TextView editText_ccEmailId = inflate.findViewById(R.id.textView_ccEmailId);
        final SwitchCompat mSwitch = inflate.findViewById(R.id.switch_ccEmail);
        final RadioButton radioButton_Send_ALL = inflate.findViewById(R.id.radioButton_sendAll);
        final RadioButton radioButton_Send_Pending = inflate.findViewById(R.id.radioButton_sendPending);
        final CheckBox checkbox_includeRank = inflate.findViewById(R.id.checkBox_includeRank);
        final CheckBox checkbox_includeSheetImg = inflate.findViewById(R.id.checkBox_includeImg);
        Button positiveButton = inflate.findViewById(R.id.button_publishResult_dialog);
        checkbox_includeRank.setChecked(prefs.getBoolean("include_rank", false));
        checkbox_includeSheetImg.setChecked(prefs.getBoolean("include_sheet_img", false));
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked && currentUser != null) {
                    editText_ccEmailId.setVisibility(View.VISIBLE);
                    editText_ccEmailId.setText(currentUser.getEmail());
                } else {
                    editText_ccEmailId.setVisibility(View.GONE);
                }
            }
        });

        create = builder.create();
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String ccEmailIds = mSwitch.isChecked() ? editText_ccEmailId.getText().toString() : "";
                SharedPreferences.Editor edit = prefs.edit();
                /** Reset the preferences */
                edit.putInt(examId.getExamName() + "_sentCount", 0);
                edit.putInt(examId.getExamName() + "_lastIndexSent", -1);
                edit.putBoolean("include_rank", checkbox_includeRank.isChecked());
                edit.putBoolean("include_sheet_img", checkbox_includeSheetImg.isChecked());
                edit.commit();
                Intent i = new Intent(activity, ServicePublishResult.class);
                // When neither radio button is checked, no SEND_PATTERN extra is added and the
                // service gets only the other extras.
                if (radioButton_Send_ALL.isChecked())
                    i.putExtra("SEND_PATTERN", "send_all");
                else if (radioButton_Send_Pending.isChecked())
                    i.putExtra("SEND_PATTERN", "send_pending");
                i.putExtra("CC_EMAIL", ccEmailIds);
                i.putExtra("EXAM_ID", examId);
                i.putExtra("SEND_EMAIL", true);
                i.putExtra("SEND_SMS", false);
                i.putExtra("INCLUDE_RANK", checkbox_includeRank.isChecked());
                i.putExtra("INCLUDE_SHEET_IMG", checkbox_includeSheetImg.isChecked());
                startService(i);

                create.dismiss();
            }
        });

        Button publishCancelButton = inflate.findViewById(R.id.button_cancelPublish_dialog);
        publishCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                create.dismiss();
            }
        });
        create.show();
    }

    /**
     * checkLimit true sends the request through the server count check in generateExcelReport;
     * false downloads straight away, which is the path for users with an active purchase.
     */
    public final void showExcelModeDialog(final boolean checkLimit) {
        MaterialAlertDialogBuilder builder;
        AlertDialog create;
        builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_select_mode_for_excel, null);
        builder.setView(inflate);
        builder.setTitle(R.string.download_excel);
        final CheckBox checkBox_includeAbsent = inflate.findViewById(R.id.checkbox_includeAbsent);
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int i) {
                if (checkLimit) {
                    generateExcelReport(checkBox_includeAbsent.isChecked());
                } else {
                    new ExcelDownloader(activity, examId, checkBox_includeAbsent.isChecked());
                }
                dialog.dismiss();
            }
        });
        create = builder.create();
        create.show();
    }

    /**
     * Chooses how reports reach students. SMS opens its own screen and returns at once; plain
     * email and web-plus-email each open their own dialog.
     */
    public final void showPublishModeDialog() {
        MaterialAlertDialogBuilder builder;
        builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        View inflate = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_select_mode_for_publsh, null);
        builder.setView(inflate);
        builder.setTitle(R.string.send_report_to_students);
        final RadioButton radiobutton_sms = inflate.findViewById(R.id.radioButton_sms);
        final RadioButton radioButton_email = inflate.findViewById(R.id.radioButton_email);
        final RadioButton radioButton_web_email = inflate.findViewById(R.id.radioButton_web_email);
        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int i) {
                if (radiobutton_sms.isChecked()) {
                    openSmsScreen();
                    dialogInterface.dismiss();
                    return;
                }
                if (radioButton_email.isChecked()) {
                    showEmailOnlyPublishDialog();
                    dialogInterface.dismiss();
                }
                if (radioButton_web_email.isChecked()) {
                    showPublishEmailDialog();
                    dialogInterface.dismiss();
                }
            }
        });

        AlertDialog create = builder.create();
        create.show();
    }

    /**
     * Rebuilds the same file name as ExportExamTask and shares the file through FileProvider as
     * application/octet-stream. The share action is offered only if the file still exists when the
     * button is pressed.
     */
    public final void showExportFileDialog() {
        String fileName = examId.getExamName() + "_" + examId.getExamDate();
        fileName = fileName.replaceAll("[^a-zA-Z0-9_-]", "_") + ".exm";
        final File exportFile = new File(getApplicationContext().getExternalFilesDir(Constants.EXPORT_FOLDER), fileName);
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                if (exportFile.exists()) {
                    Uri uri = FileProvider.getUriForFile(activity, "com.alveto.omrevaluator.fileprovider", exportFile);
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.setDataAndType(uri, "application/octet-stream");
                    intent.setType("application/octet-stream");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(intent, "Share with"));

                }
            }
        };

        DialogHelper.showDialog(activity, actionCallback, R.string.file_created, getString(R.string.file) + " : " + Constants.EXPORT_FOLDER + "/" + fileName,
                R.string.share, R.string.close, 0, 0);
    }

    /**
     * Lists absent students in a full-screen dialog; the heading count and the list come from one
     * call to getAbsentees.
     */
    public final void showAbsenteesDialog() {
        Dialog dialog = new FullScreenDialog(activity);
        dialog.setContentView(R.layout.dialog_view_absentees);
        final ListView listView_absentees = dialog.findViewById(R.id.listView_absentees);
        ArrayList absentees = getAbsentees();
        TextView textView_absentees_count = dialog.findViewById(R.id.textView_absentees);
        textView_absentees_count.setText(getString(R.string.absentees) + " - " + absentees.size());
        listView_absentees.setAdapter(new AbsenteesAdapter(activity, absentees));
        dialog.findViewById(R.id.button_close_absentees).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Archives an exam after confirmation. An exam without results is refused with a toast. On
     * confirm the template is flagged for archiving and saved, ArchiveSyncService is started, and
     * this screen closes. The parameter shadows the field, so all lookups here use the passed
     * exam.
     */
    public final void archiveExam(final ExamId examId) {
        ResultRepository resultRepository = ResultRepository.getInstance(activity);
        long resultCount = resultRepository.getAllResultCount(examId);
        if (resultCount < 1) {
            OmrEvaluatorUtils.showTextToast(activity, getString(R.string.msg_no_report_archiving) + " " + examId.getExamName(), R.drawable.ic_error, R.drawable.toast_red);
            return;
        }

        ActionCallback archiveCallback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                TemplateRepository templateRepository = TemplateRepository.getInstance(activity);
                TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
                templateDataJsonModel.setArchiving(true);
                // An existing archive id is kept, so confirming again reuses the same id instead
                // of creating a second one.
                if (templateDataJsonModel.getArchiveId() == null) {
                    templateDataJsonModel.setArchiveId(System.currentTimeMillis() + "");
                }
                templateRepository.saveOrUpdateTemplateJson(templateDataJsonModel);
                ArchiveSyncService.startSync(activity);
                activity.finish();
            }
        };

        DialogHelper.showDialog(activity, archiveCallback, R.string.archive_exam, R.string.msg_archive_exam
                , R.string.archive, R.string.cancel, 0, 0);

    }

    public final void showWebFeaturesDialog() {
        Dialog dialog = new FullScreenDialog(activity);
        dialog.setContentView(R.layout.dialog_web_features);
        dialog.findViewById(R.id.button_close_web_features).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.create();
        dialog.show();
    }

    /**
     * Starts a sync only for cloud exams, and only when deletions are pending, the template is
     * unsynced, more than 3 minutes (180000 ms) have passed since the last sync, or any result is
     * unsynced. Example: last sync at T and onResume at T+200000 ms triggers a sync even with
     * nothing pending.
     */
    public final void syncIfStale() {
        TemplateDataJsonModel fetchedTemplate = TemplateRepository.getInstance(activity).getTemplateJson(examId) ;
        if (fetchedTemplate.isCloudSyncOn() &&
                (OmrEvaluatorUtils.loadReportPendingActionFile(activity) != null
                        || (!fetchedTemplate.isSynced()
                        || (System.currentTimeMillis() > (fetchedTemplate.getLastSyncedOn() + 3 * 60 * 1000))
                        || ResultRepository.getInstance(activity).getAllNonSyncResultCount(examId) > 0))) {
            syncCloudChanges(false);
        }
    }

    /**
     * Shows sharing settings and sends any changes through SharedExamSyncClient. A null result
     * means the dialog closed without changes. After the request the screen is refreshed whether
     * it succeeded or failed, with a toast only on failure.
     */
    public final void showSharedExamDetails(SharedExamDetailsDto sharedExamDetailsDto, boolean isOwnerOfExam) {
        final SharedExamDialog sharedExamDialog = new SharedExamDialog(activity, sharedExamDetailsDto, isOwnerOfExam, new ActionCallback() {
            @Override
            public void onAction(Object data) {
                if (data == null) return;
                SharedExamPartial sharedExamPartial = (SharedExamPartial) data;
                final ProgressDialog progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(getString(R.string.msg_fetching_info));
                progressDialog.show();
                SharedExamSyncClient sharedExamSyncClient = new SharedExamSyncClient(sharedExamPartial, activity, new ResultCallback() {
                    @Override
                    public void onResult(boolean isSuccess, int response, Object data) {
                        progressDialog.dismiss();
                        if (!isSuccess) {
                            OmrEvaluatorUtils.showTextToast(activity, getString(R.string.update_failed), R.drawable.ic_error, R.drawable.toast_red);

                        }
                        refreshExamState();
                    }
                });
            }
        });
        sharedExamDialog.show();
    }

    /**
     * Returns true when the camera can be used. Otherwise it shows a toast, requests the
     * permission under code 2 and returns false; the scan then starts from
     * onRequestPermissionsResult.
     */
    public final boolean ensureCameraPermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            OmrEvaluatorUtils.showResToast(activity, R.string.camera_permission_required, R.drawable.ic_error, R.drawable.toast_red);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
            return false;
        }
        return true;
    }

    /**
     * Used for success messages as well, e.g. the import summary; the first argument is the title
     * resource.
     */
    public final void showErrorDialog(int error, String message) {
        DialogHelper.showDialog(activity, null, error, message, R.string.close, 0, 0, 0);
    }
    /**
     * Second scan gate next to isWithinPeriod. It reads the Android ID and version code again
     * instead of using the fields, with the same 999 fallback. Both
     * OmrEvaluatorUtils.restoreSyncData and ScoreState.isValid must pass.
     */
    public final boolean isScanAllowed() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        int versionCode;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = 999;
        }
        return OmrEvaluatorUtils.restoreSyncData(getSharedPreferences("MyPref", MODE_PRIVATE), androidId, versionCode)
                && ScoreState.isValid();
    }

    /**
     * A new task per click, since one AsyncTask instance can run only once.
     */
    public final void runExportTask() {
        new ExportExamTask().execute();
    }

    /**
     * Gate for reports, Excel, analysis and publishing. The first check uses the cached
     * resultCount; the second reloads the template and needs a key array with a non-null first
     * entry. Each failure shows its own dialog and returns false.
     */
    public final boolean validateExamForReports() {
        if (resultCount < 1) {
            DialogHelper.showDialog(activity, null, 0, R.string.msg_scan_ans_sheet_to_generate_report,
                    R.string.close, 0, 0, 0);
            return false;
        }
        TemplateDataJsonModel templateData = TemplateRepository.getInstance(activity).getTemplateJson(examId);
        SheetTemplate2 sheetTemplate2 = templateData.getSheetTemplate();
        if (sheetTemplate2.getAnswerKeys() == null || sheetTemplate2.getAnswerKeys()[0] == null) {
            DialogHelper.showDialog(activity, null, 0, R.string.msg_set_ans_key_to_generate_report,
                    R.string.close, 0, 0, 0);
            return false;
        }
        return true;
    }

    /**
     * Explains the import and opens the file picker on confirm; the chosen file is merged into
     * this screen's exam.
     */
    public final void showImportExamDialog(ExamId examId) {
        ActionCallback importCallback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                pickResultFile();
            }
        };

        DialogHelper.showDialog(activity, importCallback, R.string.import_exam_result, R.string.msg_import_exam_result,
                R.string.lbl_import, R.string.close, 0, 0);
    }
}
