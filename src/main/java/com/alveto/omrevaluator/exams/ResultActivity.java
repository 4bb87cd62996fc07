/*
 * Shows one exam's scanned results as a ranked, sortable list and keeps them in step with a cloud
 * copy. onCreate reads the exam from the intent and wires the views. onResume reloads the
 * template, may start a cloud sync, rebuilds the rows on a background task, and registers three
 * broadcast receivers that onPause removes again. The cloud sync is a chain of callbacks: pending
 * deletions, template pull, applying server results, uploading local pending results, then
 * reconciling counts and broadcasting UPDATE_REPORT_LIST, which reloads the list while the
 * activity is resumed. The results list, sheetTemplate and maxMarks are shared state: loading
 * writes them, and sorting and view refresh read them. Scanning is gated by a camera permission
 * and validity checks, and a reward-ad dialog appears when the app cannot be used.
 */
package com.alveto.omrevaluator.exams;

import androidx.core.app.ActivityCompat;

import androidx.core.content.ContextCompat;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.SyncImageService;
import com.alveto.omrevaluator.activities.SplashActivity;
import com.alveto.omrevaluator.clients.SyncClients.DeleteSyncReports;
import com.alveto.omrevaluator.clients.SyncClients.Models.ExamPartialResponse;
import com.alveto.omrevaluator.clients.SyncClients.Models.Published;
import com.alveto.omrevaluator.clients.SyncClients.Models.ReportPendingActionFile;
import com.alveto.omrevaluator.clients.SyncClients.Models.StudentResultPartialResponse;
import com.alveto.omrevaluator.clients.SyncClients.Models.SyncExamFile;
import com.alveto.omrevaluator.clients.SyncClients.PostPendingReports;
import com.alveto.omrevaluator.database.FileDataModel;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.models.RollNoListDataModel;
import com.alveto.omrevaluator.more.ProductAndServicesActivity;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scansheet.ScanPaperActivity;
import com.alveto.omrevaluator.util.DataModels.AdsCount;
import com.alveto.omrevaluator.util.DataModels.SortResultList;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Set;

import unnamed.ActionCallback;
import unnamed.AddStudentDialog;
import unnamed.RewardAdHelper;
import unnamed.BaseActivity;
import unnamed.FilterCallback;
import com.google.gson.Gson;
import unnamed.OmrEvaluatorUtils;
import unnamed.BackgroundTask;
import unnamed.ResultCallback;
import unnamed.ResultFilter;
import unnamed.ResultFilterDialog;
import unnamed.ResultListAdapter;
import unnamed.UpgradeDialog;
import unnamed.ScanCounter;
import unnamed.ResultRow;
import unnamed.TemplateSyncClient;

public class ResultActivity extends BaseActivity {
    public SharedPreferences preferences;
    /**
     * Rows currently shown. LoadResultsTask replaces the whole list and applySortFilter sorts it
     * in place, so the adapter, the click handler and buildRollNoList all index the same order.
     */
    public ArrayList<ResultRow> results;
    public ExamId examId;
    public TextView maxMarksView;
    /**
     * Filled from computeTotalPercent on the background task and only displayed in the header by
     * refreshViews.
     */
    public double maxMarks;
    public TextView scanCountView;
    public SheetTemplate2 sheetTemplate;
    public ListView resultListView;
    public ResultListAdapter resultAdapter;
    /**
     * Passed to requestPermissions and compared in onRequestPermissionsResult; scanning resumes
     * only when the codes match and the grant succeeded.
     */
    public final int PERMISSION_REQUEST_CODE = 2;
    public ViewGroup headerView;
    /**
     * Null means no filter: rows are sorted by rank ascending and the applied-filter bar is
     * hidden.
     */
    public ResultFilter appliedFilter;
    public ProgressDialog progressDialog;
    public SwipeRefreshLayout swipeRefresh;
    public FirebaseAnalytics analytics;
    /**
     * Counts ad load failures for the life of this activity and is not reset here. The first
     * failure shows a toast, and every later failure grants the fallback reward of 10.
     */
    public int adLoadFailures = 0;
    public String androidId = "";
    /**
     * Keeps 999 when the package lookup in onCreate throws; the value is passed to the period
     * check in startScanning.
     */
    public int versionCode = 999;
    /**
     * Created in initReceivers, registered in onResume and unregistered in onPause.
     */
    public BroadcastReceiver reportSentReceiver, reportListReceiver, imageSyncReceiver;
    /**
     * Lets anonymous and inner classes pass the activity as a Context without writing
     * ResultActivity.this.
     */
    public ResultActivity selfActivity = this;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Returns true when the CAMERA permission is already granted.
     * If not, a message is shown and the permission is requested.
     */
    private boolean ensureCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // Show explanation before requesting permission
        OmrEvaluatorUtils.showResToast(selfActivity, R.string.camera_permission_required,
                R.drawable.ic_error, R.drawable.toast_red);

        // Request camera permission
        ActivityCompat.requestPermissions(this,
                new String[]{Manifest.permission.CAMERA},
                PERMISSION_REQUEST_CODE);
        // False tells the scan button not to start now. If the user grants the permission,
        // onRequestPermissionsResult calls startScanning instead.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        //Setting toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_result_list);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon closes the screen directly rather than going through
        // onBackPressed.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        analytics = unnamed.AnalyticsLogger.create(this);
        // isAppVerified reads the same file.
        preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        progressDialog = new ProgressDialog(selfActivity, R.style.DialogAlert);
        // The device id is only used to tag failure logs here and as an input to the period check
        // when scanning starts.
        androidId = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);

        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("EXAM_ID");
        // Without an EXAM_ID extra nothing can be looked up, so the failure is logged and the
        // activity finishes; the return keeps the rest of onCreate from touching a null exam.
        if (serializable == null) {
            unnamed.AnalyticsLogger.logFailure(analytics, "RA_EXAMID_NULL", androidId);
            finish();
            return;
        }

        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        examId = (ExamId) serializable;
        TemplateRepository templateRepository = TemplateRepository.getInstance(selfActivity);
        TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
        // A missing template is handled the same way as a missing exam: log, finish and stop
        // set-up before any view depends on sheetTemplate.
        if (templateDataJsonModel == null) {
            unnamed.AnalyticsLogger.logFailure(analytics, "RA_OC_TEMPLATE_NULL", androidId);
            finish();
            return;
        }
        sheetTemplate = templateDataJsonModel.getSheetTemplate();

        resultListView = (ListView) findViewById(R.id.listView_result);
        headerView = (ViewGroup) getLayoutInflater().inflate(R.layout.header_report_list, null);
        // The header is added before refreshViews ever sets an adapter, and it takes list position
        // 0, which is why the click handler subtracts one.
        resultListView.addHeaderView(headerView);

        maxMarksView = (TextView) headerView.findViewById(R.id.textView_maxMarks);
        scanCountView = (TextView) headerView.findViewById(R.id.textView_sheetScan_count);
        // Starts empty so that a refreshViews call before the first load shows the empty layout
        // instead of reading a null list.
        results = new ArrayList<ResultRow>();

        // These calls only register prompts, receivers and click handlers. Result data is first
        // loaded from onResume, which runs after onCreate.
        requestAppReview();
        initReceivers();
        setupSwipeAndList();
        setupScanButton();
        setupFilterButtons();
    }

    private void requestAppReview() {
        // The prompt needs two things: the stored count_saveScan plus count_cancelScan must reach
        // getRequestLimit, and at least 86400 must have passed between getCurrentMinutes and the
        // stored last_rate_minutes. With no stored time the default of 0 is used, so only the
        // first condition limits the first prompt.
        int saveCount = preferences.getInt("count_saveScan", 0);
        int cancelCount = preferences.getInt("count_cancelScan", 0);
        int rateCount = preferences.getInt("last_rate_minutes", 0);
        int currentMinutes = unnamed.OmrEvaluatorUtils.getCurrentMinutes();
        int lastRequestMinutes = currentMinutes - rateCount;

        // Example: stored time 1,000,000 and current 1,050,000 give a gap of 50,000, below 86400,
        // so nothing is requested even with enough scans.
        if (lastRequestMinutes >= 86400) {
            if (saveCount + cancelCount >= unnamed.OmrEvaluatorUtils.getRequestLimit()) {
                ReviewManager manager = ReviewManagerFactory.create(this);
                manager.requestReviewFlow().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        manager.launchReviewFlow(this, reviewInfo).addOnCompleteListener(task1 -> {
                            // The time is stored once the launch flow completes, successful or
                            // not, so the wait restarts after any shown attempt. It is not stored
                            // when requestReviewFlow itself fails.
                            preferences.edit().putInt("last_rate_minutes", currentMinutes).apply();
                            if (task1.isSuccessful()) {
                                FirebaseAnalytics.getInstance(selfActivity).logEvent("IN_APP_REVIEW_SUCCESS", null);
                            }
                        });
                    }
                });
            }
        }
    }

    public final void initReceivers() {

        // Refreshes only the published and SMS flags on the existing rows and redraws them,
        // without rebuilding the list from the database.
        reportSentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshStatuses(results);
                refreshViews();
            }
        };

        // Triggers a full rebuild. uploadPendingResults sends this action after a successful
        // upload.
        reportListReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadData();
            }
        };

        imageSyncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updateImageSyncProgress();
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reload template so that template edits are reflected in the results.
        TemplateDataJsonModel templateDataJsonModel =
                TemplateRepository.getInstance(selfActivity).getTemplateJson(examId);
        // The template is re-read on each resume so that edits made on other screens reach the
        // ranking and grading used by the list.
        if (templateDataJsonModel != null) {
            sheetTemplate = templateDataJsonModel.getSheetTemplate();
        }

        if (templateDataJsonModel != null && templateDataJsonModel.isCloudSyncOn()) {
            ReportPendingActionFile reportPendingActionFile =
                    unnamed.OmrEvaluatorUtils.loadReportPendingActionFile(selfActivity);

            // A sync starts if any one holds: a pending report-action file exists, the template is
            // not synced, more than 180,000 ms (3 minutes) have passed since the last sync, or
            // unsynced results exist. Example: a sync 200,000 ms ago with nothing pending still
            // starts a new one.
            if (reportPendingActionFile != null || !templateDataJsonModel.isSynced()
                    || System.currentTimeMillis() > (templateDataJsonModel.getLastSyncedOn() + (60 * 1000 * 3))
                    || ResultRepository.getInstance(selfActivity).getAllNonSyncResultCount(examId) > 0) {
                syncWithCloud(false);
            }
        }

        // Local data is loaded whether or not a sync started, so the list shows at once and sync
        // results arrive later through the UPDATE_REPORT_LIST broadcast.
        reloadData();
        updateImageSyncProgress();

        // RECEIVER_NOT_EXPORTED accepts broadcasts from this app only; the upload step also sets
        // the package on its intent.
        selfActivity.registerReceiver(reportSentReceiver,
                new IntentFilter("REPORT_SENT"), android.content.Context.RECEIVER_NOT_EXPORTED);

        selfActivity.registerReceiver(reportListReceiver,
                new IntentFilter("UPDATE_REPORT_LIST"), android.content.Context.RECEIVER_NOT_EXPORTED);

        selfActivity.registerReceiver(imageSyncReceiver,
                new IntentFilter("UPDATE_IMAGE_SYNC_STATUS"), android.content.Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onPause() {
        super.onPause();
        // These must stay paired with the registrations in onResume, because unregisterReceiver
        // throws IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(reportSentReceiver);
        unregisterReceiver(reportListReceiver);
        unregisterReceiver(imageSyncReceiver);
    }

    public final void reloadData() {
        // Receivers and dialogs call this too. It returns without loading when there is no exam or
        // the action bar has not been set up.
        if (examId == null || getSupportActionBar() == null) {
            return;
        }

        // Always read latest template from DB so any template edits are applied.
        TemplateRepository templateRepository = TemplateRepository.getInstance(selfActivity);
        TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
        if (templateDataJsonModel == null) {
            unnamed.AnalyticsLogger.logFailure(analytics, "RA_OC_TEMPLATE_NULL", androidId);
            finish();
            return;
        }
        sheetTemplate = templateDataJsonModel.getSheetTemplate();

        getSupportActionBar().setTitle(examId.getExamName());

        // The database reads run off the main thread; reloadData returns at once and the list
        // changes in onPostExecute.
        new LoadResultsTask().execute();
    }

    public class LoadResultsTask extends AsyncTask<Void, Void, Void> {
        @Override
        public void onPreExecute() {
            // The refresh spinner stays on from here until onPostExecute, including for loads not
            // started by a swipe.
            swipeRefresh.setRefreshing(true);
        }

        @Override
        public Void doInBackground(Void... voids) {
            // Replaces the shared results list as a whole, so applySortFilter, the adapter and
            // clicks see either the old list or the new one.
            results = buildResultItems(sheetTemplate);
            maxMarks = unnamed.ResultCalculator.computeTotalPercent(sheetTemplate);
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread, where sorting and rebinding the adapter may touch views.
            refreshViews();
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only CAMERA is requested with this code, so the first grant result decides the outcome.
        if (grantResults != null && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && PERMISSION_REQUEST_CODE == requestCode) {
            startScanning();
        }
    }

    public final void applySortFilter() {
        // Rank ascending is the default whenever no filter is applied.
        SortResultList.ResultSortBy sortedBy = SortResultList.ResultSortBy.RANK;
        boolean ascending = true;

        if (appliedFilter != null) {
            ascending = appliedFilter.ascending;
            sortedBy = appliedFilter.sortBy;
            headerView.findViewById(R.id.layout_applied_filter).setVisibility(View.VISIBLE);

            TextView filterTextView = (TextView) headerView.findViewById(R.id.text_view_active_filter);
            StringBuilder stringBuilder = new StringBuilder();
            // The chained conditions give RANK, MARK and NAME their own labels, and every other
            // sortBy is shown as roll number. Example: MARK with ascending false gives the marks
            // string, " - ", then the descending string.
            stringBuilder.append(appliedFilter.sortBy == SortResultList.ResultSortBy.RANK ? getResources().getString(R.string.rank)
                    : appliedFilter.sortBy == SortResultList.ResultSortBy.MARK ? getResources().getString(R.string.marks)
                    : appliedFilter.sortBy == SortResultList.ResultSortBy.NAME ? getResources().getString(R.string.name)
                    : getResources().getString(R.string.roll_no));

            stringBuilder.append(" - ");
            stringBuilder.append(appliedFilter.ascending ? getResources().getString(R.string.ascending) : getResources().getString(R.string.descending));
            filterTextView.setText(stringBuilder.toString());
        } else {
            // filter is null
            headerView.findViewById(R.id.layout_applied_filter).setVisibility(View.GONE);
        }

        // Sorts the shared list in place. refreshViews then builds the adapter over this same
        // list, so the displayed order matches the indexes used by the click handler.
        if (results != null && results.size() > 0) {
            SortResultList sortResultList = new SortResultList();
            sortResultList.sortResultItems(sortedBy, results, ascending);
        }
    }

    public final void setupSwipeAndList() {
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe always reloads local data, and it also starts a cloud sync only when the
                // exam's template has cloud sync on.
                TemplateDataJsonModel item = TemplateRepository.getInstance(selfActivity).getTemplateJson(examId);
                if (item != null && item.isCloudSyncOn()) {
                    syncWithCloud(false);
                }
                reloadData();
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Header View is position 0
                position = position - 1;
                // Example: tapping the first result row gives position 1, so index 0; tapping the
                // header gives -1 and is ignored.
                if (position < 0) {
                    return;
                }

                // A click on the add-mark button opens the student dialog for that row's roll
                // number instead of the report screen.
                if (view.getId() == R.id.button_bt_addmark) {
                    ResultRow item = results.get(position);
                    showResultDialog(item.getRollNo(), examId.getClassName());

                    return;
                }

                // The list is built in the current sorted order, so SELECTED_POSITION points at
                // the same row in StudentReportActivity.
                ArrayList<RollNoListDataModel> rollNoList = buildRollNoList(results);
                if (rollNoList.size() < 1) { // No items
                    return;
                }

                // Pass the roll number list to report step
                Type resultType = new TypeToken<ArrayList<RollNoListDataModel>>() {
                }.getType();
                Gson jsonMapper = new Gson();
                String allResultPageJsonList = jsonMapper.toJson(rollNoList, resultType);

                /* Store the list in a temp file and pass only the file name through the intent */
                FileDataModel fileDataModel = new FileDataModel("rollno_list_temp_file", allResultPageJsonList.getBytes());
                ResultRepository resultRepository = ResultRepository.getInstance(selfActivity);
                // If the list cannot be stored, the report screen is not opened.
                if (!resultRepository.saveOrUpdateFile(fileDataModel)) {
                    return;
                }

                // Pass click position to report step
                Intent intent = new Intent(selfActivity, StudentReportActivity.class);
                intent.putExtra("SELECTED_POSITION", position);
                intent.putExtra("ROLLNO_LIST_FILE_NAME", "rollno_list_temp_file");
                intent.putExtra("EXAM_ID", examId);

                startActivity(intent);
            }
        });
    }

    public final void setupScanButton() {
        findViewById(R.id.button_scan_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ensureCameraPermission()) {
                    startScanning();
                }
            }
        });
    }

    public final void startScanning() {
        // The checks run in order: period, verification, then canUseApp. Either failed check logs
        // CONNECTION_SUCCESS_INVALID and sends the user to the splash screen, which clears this
        // task.
        if (!unnamed.OmrEvaluatorUtils.isWithinPeriod(30, preferences, versionCode, androidId)) {
            FirebaseAnalytics.getInstance(selfActivity).logEvent("CONNECTION_SUCCESS_INVALID", null);
            openSplashScreen();
            return;
        }

        if (!isAppVerified()) {
            FirebaseAnalytics.getInstance(selfActivity).logEvent("CONNECTION_SUCCESS_INVALID", null);
            openSplashScreen();
            return;
        }

        FirebaseAnalytics.getInstance(selfActivity).logEvent("CONNECTION_SUCCESS_VALID", null);
        // When the app may be used, the scanner opens for this exam with START_SCAN set; otherwise
        // the reward dialog offers an upgrade or an ad.
        if (unnamed.OmrEvaluatorUtils.canUseApp(selfActivity)) {
            Intent intent = new Intent(selfActivity, ScanPaperActivity.class);
            intent.putExtra("EXAM_ID", examId);
            intent.putExtra("START_SCAN", true);

            startActivity(intent);
        } else {
            showRewardScanDialog();
        }
    }

    public final void setupFilterButtons() {
        headerView.findViewById(R.id.button_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After clearing, refreshViews hides the filter bar and re-sorts by rank
                // ascending.
                appliedFilter = null;
                refreshViews();
            }
        });

        headerView.findViewById(R.id.imageButton_filter_reports).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ResultFilterDialog filterDialog = new ResultFilterDialog(selfActivity, appliedFilter, new FilterCallback() {
                    @Override
                    public void onFilterApplied(Object filterObject) {
                        // Results of any other type are ignored, so a cancelled dialog leaves the
                        // current filter unchanged.
                        if (filterObject == null || !(filterObject instanceof ResultFilter)) {
                            return;
                        }
                        appliedFilter = (ResultFilter) filterObject;
                        refreshViews();
                    }
                });
                filterDialog.show();
            }
        });
    }

    /**
     * Image upload is started on every call, before any report work. Pending report deletions are
     * sent before the template sync. The template sync runs only after the deletions succeed, and
     * the sent actions leave the pending file only then, so a failed delete is retried on the next sync.
     */
    private void syncWithCloud(boolean refresh) {
        // Start the image sync, then sync pending report actions/templates
        SyncImageService.startSync(selfActivity);

        ReportPendingActionFile reportPendingActionFile = unnamed.OmrEvaluatorUtils.loadReportPendingActionFile(selfActivity);
        // With nothing pending, the sync goes straight to the template step.
        if (reportPendingActionFile == null) {
            syncTemplate(refresh);
        } else {
            new DeleteSyncReports(reportPendingActionFile, selfActivity, new ResultCallback() {
                @Override
                public void onResult(boolean success, int responseCode, Object responseObject) {
                    // On failure the chain stops here for this round: no template sync, and the
                    // pending file is left as it was. The refresh flag is passed unchanged down
                    // the chain to reconcileResults.
                    if (success) {
                        // Remove the sent actions after sync
                        unnamed.OmrEvaluatorUtils.removeSentReportActions(selfActivity, reportPendingActionFile);

                        // Sync template
                        syncTemplate(refresh);
                    }
                }
            });
        }
    }

    private void syncTemplate(boolean refresh) {
        TemplateRepository templateRepository = TemplateRepository.getInstance(selfActivity);
        TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
        // The stored cloud id and last sync time go to TemplateSyncClient, whose outcome reaches
        // TemplateSyncCallback together with this model and the refresh flag.
        Long lastSyncedOn = templateDataJsonModel.getLastSyncedOn();
        Long cloudId = templateDataJsonModel.getCloudId();
        new TemplateSyncClient(cloudId, lastSyncedOn, selfActivity, new TemplateSyncCallback(templateDataJsonModel, refresh));
    }

    /**
     * Continues the sync chain once the template request returns: it applies a newer server
     * template, then runs the result steps through BackgroundTask.
     */
    private final class TemplateSyncCallback implements ResultCallback {
        private final TemplateDataJsonModel templateDataJsonModel;
        private final boolean refresh;

        private TemplateSyncCallback(TemplateDataJsonModel templateDataJsonModel, boolean refresh) {
            this.templateDataJsonModel = templateDataJsonModel;
            this.refresh = refresh;
        }

        @Override
        public void onResult(boolean success, int responseCode, Object responseObject) {
            if (!success) {
                return;
            }
            // A successful response is cast to SyncExamFile, and both later steps read from it.
            SyncExamFile syncExamFile = (SyncExamFile) responseObject;
            TemplateDataJsonModel updatedTemplate =
                    TemplateRepository.getInstance(selfActivity).getTemplateJson(examId);

            // updating template from server when the local copy is synced
            if (syncExamFile.getExam() != null && updatedTemplate.isSynced()) {
                // The fresh read decides whether local template edits are still unsent; the
                // changes are written into the model read before the request, which is then saved
                // as synced.
                ExamPartialResponse examPartialResponse = syncExamFile.getExam();
                Gson jsonMapper = new Gson();
                SheetTemplate2 sheetTemplate = jsonMapper.fromJson(examPartialResponse.getTemplate(), SheetTemplate2.class);
                templateDataJsonModel.setSheetTemplate(sheetTemplate);
                templateDataJsonModel.setPublished(examPartialResponse.getPublished() == Published.PUBLISHED);
                templateDataJsonModel.setLastUpdatedOn(examPartialResponse.getUpdatedOn());
                TemplateRepository.getInstance(selfActivity).saveOrUpdateTemplateJsonAsSynced(templateDataJsonModel);
            }

            // applying server results, then uploading pending ones
            BackgroundTask refreshTask = new BackgroundTask(
                    new ApplySyncedResultsRunnable(syncExamFile),
                    new RefreshAfterSyncRunnable());
            // BackgroundTask gets the apply step first and the upload step second. Server results are
            // written before local pending results are collected, so the upload never includes
            // rows this step has just received.
            refreshTask.execute();
        }

        /**
         * For each server result: a local row that is synced is overwritten with the server
         * report; a missing row is created and marked synced; a local row with unsent changes is
         * left for upload. Example: server rolls 4, 5 and 6 with local 4 synced and 5 unsynced
         * give 4 overwritten, 5 kept and 6 created.
         */
        private final class ApplySyncedResultsRunnable implements Runnable {
            private final SyncExamFile syncedFile;

            private ApplySyncedResultsRunnable(SyncExamFile syncedFile) {
                this.syncedFile = syncedFile;
            }

            @Override
            public void run() {
                // A null result list means there is nothing to apply, and the upload step still
                // runs afterwards.
                if (syncedFile.getStudentResults() == null) {
                    return;
                }
                ResultRepository resultRepository =
                        ResultRepository.getInstance(selfActivity);
                for (StudentResultPartialResponse resultPartialResponse : syncedFile.getStudentResults()) {
                    ResultDataJsonModel oldResultDataJsonModel =
                            resultRepository.getResult(examId, resultPartialResponse.getRollNo());

                    if (oldResultDataJsonModel != null && oldResultDataJsonModel.isSynced()) {
                        // result found, updating existing json
                        Gson jsonMapper = new Gson();
                        ResultItem resultItem = jsonMapper.fromJson(resultPartialResponse.getReport(), ResultItem.class);
                        oldResultDataJsonModel.setResultItem(resultItem);
                        oldResultDataJsonModel.setSynced(true);
                        resultRepository.saveOrUpdateResultJsonAsSynced(oldResultDataJsonModel);
                    }

                    if (oldResultDataJsonModel == null) {
                        // result not found, creating new result json
                        Gson jsonMapper = new Gson();
                        final ResultItem resultItem = jsonMapper.fromJson(resultPartialResponse.getReport(), ResultItem.class);
                        ResultDataJsonModel resultDataJsonModel = new ResultDataJsonModel(
                                examId.getExamName(),
                                resultPartialResponse.getRollNo(),
                                examId.getClassName(),
                                examId.getExamDate(),
                                resultItem,
                                false,
                                false);
                        resultDataJsonModel.setSynced(true);
                        resultRepository.saveOrUpdateResultJsonAsSynced(resultDataJsonModel);
                    }
                }
            }
        }

        /**
         * Carries the refresh flag from the callback into the upload, where it later limits how
         * often a full pull can start.
         */
        private final class RefreshAfterSyncRunnable implements Runnable {
            @Override
            public void run() {
                uploadPendingResults(refresh);
            }
        }
    }

    private void uploadPendingResults(boolean refresh) {
        SyncExamFile syncExamFile = new SyncExamFile();
        ResultRepository resultRepository = ResultRepository.getInstance(selfActivity);
        TemplateRepository templateRepository = TemplateRepository.getInstance(selfActivity);
        TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
        Long cloudId = templateDataJsonModel.getCloudId();
        syncExamFile.setExamId(cloudId);

        // Template data is attached only while the local template has unsent changes; otherwise
        // the payload carries just the exam's cloud id and the results.
        if (!templateDataJsonModel.isSynced()) {
            // If template is not synced
            SheetTemplate2 sheetTemplate = templateDataJsonModel.getSheetTemplate();
            Published published = Published.NOT_PUBLISHED;
            if (templateDataJsonModel.isPublished()) {
                published = Published.PUBLISHED;
            }

            syncExamFile.setExam(
                    new ExamPartialResponse(
                            cloudId,
                            templateDataJsonModel.getLastUpdatedOn(),
                            examId,
                            new Gson().toJson(sheetTemplate),
                            sheetTemplate.getTemplateVersion(),
                            published,
                            templateDataJsonModel.getSharedType(),
                            null,
                            templateDataJsonModel.isSyncImages()));
        }

        // This snapshot of pending rows is kept and compared after the response, to decide which
        // rows may be marked synced.
        ArrayList<ResultDataJsonModel> pendingResults = resultRepository.getAllNotSyncedResults(examId);
        ArrayList<StudentResultPartialResponse> responseList = new ArrayList<StudentResultPartialResponse>();
        for (ResultDataJsonModel model : pendingResults) {
            Published published = Published.NOT_PUBLISHED;
            if (model.isPublished()) {
                published = Published.PUBLISHED;
            }
            // Each entry carries the roll number, the report string and the published state; the
            // other two arguments are fixed at 0.
            responseList.add(new StudentResultPartialResponse(model.getRollNo(), 0L, model.getResultItemString(), 0, published));
        }
        syncExamFile.setStudentResults(responseList);

        new PostPendingReports(cloudId, syncExamFile, selfActivity, new ResultCallback() {
            @Override
            public void onResult(boolean success, int responseCode, Object responseObject) {
                if (!success) {
                    return;
                }
                SyncExamFile response = (SyncExamFile) responseObject;

                // lastUpdatedOn takes the server time only when this upload carried the template;
                // lastSyncedOn is updated on every success.
                if (!templateDataJsonModel.isSynced()) {
                    templateDataJsonModel.setLastUpdatedOn(response.getSyncedOn());
                }
                templateDataJsonModel.setLastSyncedOn(response.getSyncedOn());
                templateDataJsonModel.setSynced(true);
                templateRepository.saveOrUpdateTemplateJsonAsSynced(templateDataJsonModel);

                for (ResultDataJsonModel resultDataJsonModel : pendingResults) {
                    ResultDataJsonModel current = resultRepository.getResult(examId, resultDataJsonModel.getRollNo());
                    // A row is marked synced only if its published flag and report string still
                    // equal the snapshot. Example: if roll 12 is edited while the upload is in
                    // flight, the strings differ, so it stays pending for the next upload.
                    if (current != null && current.isPublished() == resultDataJsonModel.isPublished()
                            && java.util.Objects.equals(current.getResultItemString(), resultDataJsonModel.getResultItemString())) {
                        current.setSynced(true);
                        resultRepository.saveOrUpdateResultJsonAsSynced(current);
                    }
                }

                // The server's roll set is compared with local results only after local rows have
                // been marked, so newly uploaded rows count as synced.
                reconcileResults(response.getRollSet(), refresh);

                // setPackage keeps the broadcast inside this app, and reportListReceiver reloads
                // the list if the activity is resumed.
                Intent intent = new Intent("UPDATE_REPORT_LIST").setPackage(getPackageName());
                intent.putExtra("data_changed", true);
                selfActivity.sendBroadcast(intent);
            }
        });
    }

    private void reconcileResults(Set<?> rollnoSet, boolean refresh) {
        // rollnoSet contains all the results on the server
        ResultRepository resultRepository = ResultRepository.getInstance(selfActivity);
        long resultCount = resultRepository.getAllResultCount(examId);
        // Only the counts are compared: equal counts leave everything as it is, even if the two
        // roll sets hold different numbers.
        if (rollnoSet.size() != resultCount) {
            // Example: 10 local results and 8 on the server. Every synced local row whose roll is
            // not in the set is deleted, along with its sheet images.
            if (resultCount > rollnoSet.size()) {
                // locally there are more result than on server
                ArrayList<ResultDataJsonModel> resultList = resultRepository.getAllResultJson(examId);
                for (ResultDataJsonModel result : resultList) {
                    boolean found = rollnoSet.contains(result.getRollNo());
                    // A result not yet uploaded is kept: the server cannot hold it yet.
                    if (!found && result.isSynced()) {
                        // delete result
                        resultRepository.deleteStudentResult(examId, result.getRollNo());
                        resultRepository.deleteSheetImages(examId, result.getRollNo());
                    }
                }
            } else if (rollnoSet.size() > resultCount) {
                // more result on server than locally
                if (!refresh) {
                    // fetch result
                    // setting last fetched to 0
                    // this will ensure all the result will be pulled in sync
                    TemplateRepository templateRepository = TemplateRepository.getInstance(selfActivity);
                    TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(examId);
                    // Resetting the last sync time to 0 makes the next template request ask for
                    // everything since 0, so all server results come down again.
                    templateDataJsonModel.setLastSyncedOn(0L);
                    templateRepository.saveOrUpdateTemplateJsonAsSynced(templateDataJsonModel);

                    // refresh
                    syncWithCloud(true);
                }
            }
        }
    }

    private void openSplashScreen() {
        Intent intent = new Intent(selfActivity, SplashActivity.class);
        // BLOCK_NO_SYNC is passed to the splash screen, and the new-task and clear-task flags
        // remove this activity from the back stack.
        intent.putExtra("BLOCK_NO_SYNC", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private boolean isAppVerified() {
        // The device id, preferences and version code are read again here rather than taken from
        // the fields. The result is true only when restoreSyncData and ScoreState.isValid both
        // hold.
        String deviceId = android.provider.Settings.Secure.getString(getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        SharedPreferences preferences = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        int appVersion = 999;
        try {
            appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean syncedValid = unnamed.OmrEvaluatorUtils.restoreSyncData(preferences, deviceId, appVersion);
        return syncedValid && unnamed.ScoreState.isValid();
    }

    public final void updateImageSyncProgress() {
        SyncImageService.SyncProgress progress = SyncImageService.progress;
        // The panel is hidden when no image sync is running or when it belongs to another exam.
        if (progress == null || !progress.examId.matchesWith(examId)) {
            findViewById(R.id.layout_progress).setVisibility(View.GONE);
            return;
        }

        findViewById(R.id.layout_progress).setVisibility(View.VISIBLE);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressbar_count);
        // Percent finished uses integer division. Example: 3 synced and 1 failed out of 8 give 400
        // / 8 = 50.
        int progressCount = (progress.synced + progress.failed) * 100;
        progressBar.setProgress(progressCount / progress.total);

        TextView textView = (TextView) findViewById(R.id.progressbar_message);
        if (progress.done) {
            textView.setText(R.string.uploading_images);
        } else {
            textView.setText(getString(R.string.image_uploaded) + "-" + progress.synced + ", " +
                    getString(R.string.error) + "-" + progress.failed);
        }

        TextView textView1 = (TextView) findViewById(R.id.textView_count);
        ImageButton cancel = (ImageButton) findViewById(R.id.bt_cancel);
        // The cancel button shows only while the upload is running. It hides the panel and sends
        // nothing to SyncImageService.
        cancel.setVisibility(progress.done ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.layout_progress).setVisibility(View.GONE);
            }
        });
        // The count text uses the same synced plus failed sum as the bar, for example 4/8.
        int done = progress.synced + progress.failed;
        textView1.setText(done + "/" + progress.total);
    }

    private void showRewardScanDialog() {
        FirebaseAnalytics.getInstance(selfActivity).logEvent("REWARD_SCAN_DIALOG_SHOWN", null);
        new UpgradeDialog(selfActivity, getString(R.string.msg_upgrade_acc), getString(R.string.msg_watch_ads_for_extra_scan), new ActionCallback() {
            @Override
            public void onAction(Object object) {

                // The dialog reports the choice as a string: UPGRADE opens the products screen and
                // WATCH_VIDEO shows a rewarded ad.
                if (object != null && object.equals("UPGRADE")) {
                    //Upgrade
                    Intent intent = new Intent(selfActivity, ProductAndServicesActivity.class);
                    startActivity(intent);
                }

                if (object != null && object.equals("WATCH_VIDEO")) {
                    // Watch video
                    RewardAdHelper.showRewardAd(selfActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            AdsCount.incrementWatched(selfActivity);

                            // giving reward
                            int scanReward = 50;
                            // Example: a totalScan of 150 gives 50 scans back; 240 gives 25.
                            if (ScanCounter.totalScan >= 200) {
                                scanReward = 25;
                            }
                            ScanCounter.subtractScans(selfActivity, scanReward);
                            FirebaseAnalytics.getInstance(selfActivity).logEvent("REWARD_SCAN_GRANTED", null);
                            OmrEvaluatorUtils.showTextToast(selfActivity, "Extra scan rewarded",
                                    R.drawable.ic_tick_white, R.drawable.toast_blue);
                        }
                    }, new RewardAdHelper.LoadFailListener() {
                        @Override
                        public void onLoadFailed(LoadAdError loadAdError) {
                            // The first failure only logs and shows a toast. From the second
                            // failure on, 10 scans are granted and counted as a skipped ad.
                            adLoadFailures++;
                            if (adLoadFailures > 1) {
                                // giving reward after two failure
                                int scanReward = 10;
                                ScanCounter.subtractScans(selfActivity, scanReward);
                                AdsCount.incrementSkipped(selfActivity);
                                FirebaseAnalytics.getInstance(selfActivity).logEvent("REWARD_SCAN_LOAD_FAIL_SKIP", null);
                                return;
                            }
                            FirebaseAnalytics.getInstance(selfActivity).logEvent("REWARD_SCAN_LOAD_FAIL", null);
                            OmrEvaluatorUtils.showTextToast(selfActivity, getString(R.string.msg_ad_failed_to_load),
                                    R.drawable.ic_error, R.drawable.toast_red);
                        }
                    });
                }
            }
        });
    }

    /**
     * The roll number is passed to the dialog as a string, and the callback reloads the list
     * whatever the dialog returns.
     */
    public final void showResultDialog(int rollNo, String className) {

        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                reloadData();
            }
        };
        AddStudentDialog addStudentDialog = new AddStudentDialog(selfActivity, "res", actionCallback,
                rollNo + "", "", className, "", "");
        addStudentDialog.show();
    }

    /**
     * Looks up each row's student by roll number within the exam's class; rows without a student
     * get the placeholder " - - - " as their name.
     */
    public final void fillStudentNames(ArrayList<ResultRow> results) {
        for (ResultRow item : results) {
            ClassRepository classRepository = ClassRepository.getInstance(selfActivity);
            StudentDataModel studentData = classRepository.getStudent(item.getRollNo(), examId.getClassName());
            if (studentData != null) {
                item.setStudentName(studentData.getStudentName());
                item.setNameLoaded(false);
            } else {
                item.setStudentName(" - - - ");
            }
        }
    }

    /**
     * Turns each stored result into a row with counts, marks and a grade taken from the template's
     * grade levels. Ranks are assigned only after all rows exist, because each rank depends on the
     * whole list, and names are filled in last.
     */
    public final ArrayList<ResultRow> buildResultItems(final SheetTemplate2 sheetTemplate) {
        ResultRepository repository = ResultRepository.getInstance(selfActivity);
        ArrayList<ResultDataJsonModel> resultDataJsonModelList = repository.getAllResultJson(examId);
        ArrayList<ResultRow> listReports = new ArrayList<ResultRow>();
        for (ResultDataJsonModel resultDataJsonModel : resultDataJsonModelList) {
            // Null entries from the repository are skipped, so row count can be lower than stored
            // result count.
            if (resultDataJsonModel == null) {
                continue;
            }
            ResultItem item = resultDataJsonModel.getResultItem(sheetTemplate);
            int correct = unnamed.ResultCalculator.countCorrect(item);
            int incorrect = unnamed.ResultCalculator.countIncorrect(item);
            int unanswered = unnamed.ResultCalculator.countUnattempted(item);
            double marks = item.getTotalMarks();
            String grade = unnamed.ResultCalculator.findGrade(marks, sheetTemplate.getGradeLevels());
            listReports.add(new ResultRow(
                    resultDataJsonModel.getRollNo(),
                    marks,
                    grade,
                    correct,
                    incorrect,
                    unanswered,
                    resultDataJsonModel.isSmsSent(),
                    resultDataJsonModel.isSynced(),
                    resultDataJsonModel.isPublished()));
        }
        // Compute ranks
        unnamed.ResultCalculator.assignRanks(listReports, sheetTemplate.getRankingMethod());
        // Fill in student names
        fillStudentNames(listReports);
        return listReports;
    }

    /**
     * Returns an empty list for null or empty input, so the click handler's size check covers both
     * cases.
     */
    public final ArrayList<RollNoListDataModel> buildRollNoList(ArrayList<ResultRow> results) {
        ArrayList<RollNoListDataModel> stringList = new ArrayList<RollNoListDataModel>();
        if (results == null || results.size() <= 0) {
            return stringList;
        }
        for (ResultRow item : results) {
            stringList.add(new RollNoListDataModel(item.getRollNo(), item.getRank()));
        }
        return stringList;
    }

    /**
     * Updates only the published and SMS flags in place. Rows whose result is no longer stored
     * keep their old values until the next full reload.
     */
    public final void refreshStatuses(ArrayList<ResultRow> listReports) {
        for (ResultRow item : listReports) {
            ResultRepository resultRepository = ResultRepository.getInstance(selfActivity);
            ResultDataJsonModel resultDataJsonModel = resultRepository.getResult(examId, item.getRollNo());
            if (resultDataJsonModel != null) {
                item.setPublished(resultDataJsonModel.isPublished());
                item.setSmsSent(resultDataJsonModel.isSmsSent());
            }
        }
    }

    /**
     * Sorting happens first, so the adapter always gets the filtered order. An empty list shows
     * the empty layout with "---" as the count, and maxMarks is shown in both cases.
     */
    public final void refreshViews() {
        applySortFilter();
        if (results == null || results.size() <= 0) {
            findViewById(R.id.layout_emptyResultList).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_reportList).setVisibility(View.GONE);
            scanCountView.setText("---");
        } else {
            findViewById(R.id.layout_emptyResultList).setVisibility(View.GONE);
            findViewById(R.id.layout_reportList).setVisibility(View.VISIBLE);
            resultAdapter = new ResultListAdapter(selfActivity, examId, results);
            resultListView.setAdapter(resultAdapter);

            scanCountView.setText(results.size() + "");
        }
        maxMarksView.setText(maxMarks + "");
    }
}
