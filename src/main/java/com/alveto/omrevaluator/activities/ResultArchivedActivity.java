/*
 * Shows one archived exam's results, read from a local .exm file that is first fetched from cloud
 * storage when the intent marks it cloud-synced and the file is absent. onCreate reads the archive
 * id and ExamId from the intent, binds views and listeners, then loadArchivedResult parses the
 * file into a SheetTemplate2 and a list of ArchiveEntry items, each pairing a stored result with a
 * computed StudentResultRow (marks, grade, counts, rank, name). The results, sheetTemplate2 and
 * examId fields are the state that sorting, the absentee list, the answer-key and Excel exports,
 * and the follow-on screens all read; those screens get it through ReportDataHolder, which is
 * cleared on destroy. Excel reports come from the inner ExcelExportTask, which either writes an
 * .xls file after a server check or hands the rows to a server for email.
 */
package com.alveto.omrevaluator.activities;

import TcpMessage.MessageResultExcel;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.DataBaseUtil.ResultDataJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.StudentDataModel;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Serializables.ExmVersions.ExamDataV1;
import com.alveto.omrevaluator.Serializables.ExmVersions.ResultDataV1;
import com.alveto.omrevaluator.Serializables.ResultData;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.adapters.ResultItem2;
import com.alveto.omrevaluator.util.DataModels.SortResultList;
import com.google.android.gms.common.util.IOUtils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import unnamed.ReportDataHolder;
import unnamed.EmailSendTask;
import unnamed.ServerRequest;
import unnamed.AbsenteeAdapter;
import unnamed.CopyToActiveDialog;
import unnamed.ResultListAdapter;
import unnamed.MarkTypeTokens;
import unnamed.TaskCompleteListener;
import unnamed.AsyncResultCallback;
import unnamed.KeyCsvExportTask;
import unnamed.ExcelFileDialog;
import unnamed.KeyPdfExportTask;
import unnamed.RequestBuilder;
import unnamed.AppUtils;
import unnamed.CloudStorage;
import unnamed.PermissionRequester;
import unnamed.UserInfo;
import unnamed.ExamFileParser;
import unnamed.MarksCalculator;
import unnamed.ConfirmCallback;
import unnamed.ExcelRowBuilder;
import unnamed.DownloadTask;
import unnamed.PermissionChecker;
import unnamed.StudentResultRow;
import unnamed.StorageTaskResult;
import unnamed.ArchiveEntry;
import unnamed.CloudResultFetcher;

public class ResultArchivedActivity extends AppCompatActivity {

    /**
     * Archived entries shown in the list; empty until a file parses. refreshResultListViews
     * reorders this list in place, so list positions and this list always match.
     */
    public ArrayList<ArchiveEntry> results = new ArrayList<>();
    /**
     * Starts as the intent extra and is then replaced by the ExamId stored inside the parsed file.
     */
    public ExamId examId = null;
    public ResultListAdapter resultAdapter;
    public ListView resultList;
    public TextView sheetCountTextView;
    public TextView totalMarkTextView;
    /**
     * Current list order; the options menu changes it together with isAscending, and each refresh
     * applies both.
     */
    public SortResultList.ResultSortBy sortBy = SortResultList.ResultSortBy.RANK;
    public boolean isAscending = true;
    public SheetTemplate2 sheetTemplate2;
    /**
     * Maximum mark from the template; set only after a successful parse, so it reads 0 until then.
     */
    public double totalMarks;
    /**
     * Shared dialog created in bindElements and reused for email progress; ExcelExportTask and
     * downloadExcel each create their own dialog instead.
     */
    public ProgressDialog progressDialog;
    /**
     * Device id read in onCreate and passed to the email send task.
     */
    public String androidId = "";
    /**
     * Lets anonymous listener classes refer to the activity, where this would mean the listener
     * object.
     */
    public ResultArchivedActivity self = this;
    public SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * ARCHIVE_ID extra; it is the base name of the .exm file and is reused on swipe refresh and by
     * copy-to-active.
     */
    public String archivedResultName = null;
    /**
     * CLOUD_SYNCED extra; decides whether a missing .exm file is downloaded or reported as not
     * found.
     */
    public boolean fromCloud = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_archived_result);

        // Views are bound first because addListeners attaches the item click to resultList, and
        // loading needs the refresh layout that addListeners sets.
        bindElements();

        androidId = Settings.Secure.getString(this.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The archive id is required because the file name to load is derived from it.
        archivedResultName = getIntent().getStringExtra("ARCHIVE_ID");
        if (archivedResultName == null) {
            finish();
        }
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        if (examId == null) {
            finish();
        }
        fromCloud = getIntent().getBooleanExtra("CLOUD_SYNCED", false);

        // The bar title comes from the intent ExamId; the one read from the file later only
        // affects data lookups.
        configureActionBar(examId);
        addListeners();
        attachIntent();
        addExcelGenerate();
        // Loading runs last because it drives mSwipeRefreshLayout, which is assigned in
        // addListeners.
        loadArchivedResult(archivedResultName);

    }

    /**
     * A tap on the Excel row starts the checks in requestExcelReport.
     */
    public final void addExcelGenerate() {
        findViewById(R.id.layout_getInExcelSheet).setOnClickListener(v -> requestExcelReport());
    }

    /**
     * Results are checked before the template: a non-empty list means loadArchivedFile succeeded
     * and set sheetTemplate2, so the key check never reads an unset template. Each failure shows
     * its own dialog and returns false.
     */
    public final boolean validateForExcelReport(){
        if (results.size() < 1) {
            AppUtils.showDialog(self, null, 0, "No reports found for export", R.string.btn_close, 0, false);
            return false;
        }

        if(sheetTemplate2.getAnswerKeys() == null || sheetTemplate2.getAnswerKeys().length == 0 || sheetTemplate2.getAnswerKeys()[0] == null){
            AppUtils.showDialog(self, null, 0, "No answer key found for export", R.string.btn_close, 0, false);
            return false;
        }
        return true;
    }

    /**
     * After validation, passes the user's email and display name to the mode dialog; when the user
     * object is null nothing is shown.
     */
    public final void requestExcelReport() {

        if(!validateForExcelReport()){
            return;
        }

        UserInfo firebaseUser = FirebaseAuth.getInstance().f();
        if (firebaseUser != null) {
            String emailId = firebaseUser.getEmail();
            String userName = firebaseUser.getDisplayName();
            showExcelModeDialog(emailId, userName);
        }
    }

    /**
     * The server is asked first and the file is built only on its answer. Success with status 200
     * runs ExcelExportTask in file mode; success with 218 shows a BUY/CANCEL prompt whose BUY
     * opens ProductAndServicesActivity; any other outcome, including a failure, opens a retry
     * dialog.
     */
    public final void downloadExcel(boolean includeAbsent) {
        ProgressDialog progressDialog = new ProgressDialog(self);
        progressDialog.setMessage(getString(R.string.msg_excel_download));
        progressDialog.show();
        new CloudResultFetcher(self, (isSuccess, status, data) -> {
            progressDialog.dismiss();
            if (isSuccess && status == 200) {
                // toFile true makes the task write an .xls and then open ExcelFileDialog on the
                // saved path.
                ExcelExportTask excelExportTask = new ExcelExportTask();
                excelExportTask.toFile = true;
                excelExportTask.includeAbsent = includeAbsent;
                excelExportTask.execute();
            } else if(isSuccess && status == 218){
                AppUtils.showConfirmDialog(self, (Object res) -> {
                    if ("BUY".equals(res)) {
                        Intent intent1 = new Intent(self, ProductAndServicesActivity.class);
                        startActivity(intent1);
                    }
                }, getString(R.string.msg_excel_download_2), "BUY", "CANCEL", true);
                FirebaseAnalytics.getInstance(self).a("ExcelLimit", null);
            } else {
                showExcelErrorRetry(includeAbsent);
                FirebaseAnalytics.getInstance(self).a("ExcelDownloadError", null);
            }
        });
    }

    /**
     * Confirming calls downloadExcel again with the same absent flag, so the user can keep
     * retrying until the server answers or they cancel.
     */
    public final void showExcelErrorRetry(boolean includeAbsent) {
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object result) {
                downloadExcel(includeAbsent);
            }
        };
        AppUtils.showAlertDialog(self, confirmCallback, R.string.title_error, R.string.error_excel_download, R.string.btn_retry, R.string.btn_cancel, true);
    }

    /**
     * The button stored as cancel is the dialog's proceed button. With neither radio checked its
     * tap does nothing and the dialog stays open. The email branch skips the server check of
     * downloadExcel and goes straight to ExcelExportTask with toFile false.
     */
    public final void showExcelModeDialog(String emailAddress, String userName) {

        Dialog excelDialog = new Dialog(self, R.style.Dialog);
        excelDialog.setTitle(R.string.title_send_excel_report);
        excelDialog.setContentView(R.layout.dialog_select_mode_for_excel);

        RadioButton downloadExcel = (RadioButton) excelDialog.findViewById(R.id.radioButton_download_excel);
        RadioButton emailExcel = (RadioButton) excelDialog.findViewById(R.id.radioButton_email_excel);
        Button cancel = (Button) excelDialog.findViewById(R.id.button_next_sendExcelDialog);
        CheckBox includeAbsent = (CheckBox) excelDialog.findViewById(R.id.checkbox_includeAbsent);
        cancel.setOnClickListener(v -> {
            if (downloadExcel.isChecked()) {
                downloadExcel(includeAbsent.isChecked());
                excelDialog.dismiss();
            } else if (emailExcel.isChecked()) {
                ExcelExportTask exportTask = new ExcelExportTask();
                exportTask.toFile = false;
                exportTask.emailAddress = emailAddress;
                exportTask.userName = userName;
                exportTask.includeAbsent = includeAbsent.isChecked();
                exportTask.execute();
                excelDialog.dismiss();
            }
        });

        excelDialog.show();

    }

    /**
     * Looks for archiveId + ".exm" under the FOLDER subfolder of the external EXTERNAL_DIR folder;
     * for archive "A1" that is FOLDER/A1.exm. A missing file is downloaded when fromCloud is set,
     * and the download's success calls back here, or otherwise reported in a dialog whose close
     * button finishes the activity.
     */
    public final void loadArchivedResult(String archiveId) {
        mSwipeRefreshLayout.setRefreshing(true);
        String exmFileName = archiveId + ".exm";
        File filesDir = new File(getApplicationContext().getExternalFilesDir(MarkTypeTokens.EXTERNAL_DIR), MarkTypeTokens.FOLDER);

        // The folder is created so a cloud download has a place to write the file.
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        File exmFile = new File(filesDir, exmFileName);

        if (!exmFile.exists()) {
            if (fromCloud) {
                downloadCloudResult(archiveId);
            } else {
                ConfirmCallback confirmCallback = new ConfirmCallback() {
                    @Override
                    public void onConfirm(Object result) {
                        self.finish();
                    }
                };
                AppUtils.showAlertDialog(self, confirmCallback, R.string.title_error, R.string.msg_archived_exm_file_not_found, R.string.btn_close, 0, true);
            }
            return;
        } else {
            // File present: parse it on this thread and show the results.
            loadArchivedFile(exmFile);
        }
    }

    /**
     * Reads the whole file into memory and parses it. A null parse shows a toast and redraws with
     * whatever results were already held. On success, sheetTemplate2, examId, results and
     * totalMarks are replaced. Any exception shows the same toast; fields assigned before the
     * failing step keep their new values.
     */
    public final void loadArchivedFile(File exmFile) {
        ExamDataV1 archivedExamData;
        ArrayList<ResultDataV1> archivedResults;
        try {
            FileInputStream exmStream = new FileInputStream(exmFile);
            byte[] bytesFromFile;
            try {
                bytesFromFile = IOUtils.toByteArray(exmStream);
            } finally {
                // Closing in finally releases the stream even when reading throws.
                exmStream.close();
            }
            archivedExamData = ExamFileParser.parse(bytesFromFile);
            if (archivedExamData == null) {
                AppUtils.showToast(self, R.string.reports_not_found, R.drawable.ic_error, R.drawable.toast_red);
                mSwipeRefreshLayout.setRefreshing(false);
                refreshResultListViews();
                return;
            }

            sheetTemplate2 = archivedExamData.getSheetTemplate2();
            archivedResults = archivedExamData.getResults();
            // The stored ExamId replaces the intent's, so later class-name lookups use the
            // archived exam.
            examId = archivedExamData.getExamId();

            ArrayList<ResultDataJsonModel> dataJsonModels = new ArrayList<>();

            // Each stored result becomes a ResultDataJsonModel carrying the exam's name, class and
            // date with both flags false; this one list feeds both rank building and the pairing
            // step.
            for (ResultDataV1 resultDataV1 : archivedResults) {
                ResultDataJsonModel dataJsonModel = new ResultDataJsonModel(examId.getExamName(), resultDataV1.getRollno(), examId.getClassName(), examId.getExamDate(), resultDataV1.getResultItem2(), false, false);
                dataJsonModels.add(dataJsonModel);
            }

            //build student result rows, compute marks and grades for each student
            ArrayList<StudentResultRow> studentResultRows = buildSortedRankItems(archivedExamData.getSheetTemplate2(), dataJsonModels);

            // buildResultEntries pairs these models with the rows by position after reordering
            // both lists.
            this.results = buildResultEntries(dataJsonModels, studentResultRows);

            totalMarks = MarksCalculator.getMaxMarks(sheetTemplate2);

        } catch (Exception e) {
            AppUtils.showToast(self, R.string.reports_not_found, R.drawable.ic_error, R.drawable.toast_red);
        }
        mSwipeRefreshLayout.setRefreshing(false);
        refreshResultListViews();
    }
    /**
     * The count is first written as 0 so an empty list still shows a count. With results, the list
     * is reordered in place, a fresh adapter is built over it and the count becomes its size. With
     * no results the previous adapter stays in place.
     */
    public final void refreshResultListViews() {
        sheetCountTextView.setText(getString(R.string.sheet_scanned) + " : " + 0);
        // The maximum appends as Java double text, so a maximum of 50 shows as 50.0.
        totalMarkTextView.setText(getString(R.string.total_marks) + " : " + totalMarks);

        if (this.results != null && this.results.size() > 0) {
            new SortResultList().a(sortBy, results, isAscending);
            resultAdapter = new ResultListAdapter(self, results, sortBy);
            resultList.setAdapter(resultAdapter);
            sheetCountTextView.setText(getString(R.string.sheet_scanned) + " : " + this.results.size());

        }
    }

    /**
     * For each non-null model, builds a ResultItem2 from the template, counts correct, wrong and
     * unmarked answers, reads the student's total and looks up the grade from the template's grade
     * levels. The whole list is then ranked and named. The output has one row per non-null input,
     * so any null model makes the sizes differ and buildResultEntries then returns an empty list.
     */
    public final ArrayList<StudentResultRow> buildSortedRankItems(SheetTemplate2 sheetTemplate2, ArrayList<ResultDataJsonModel> results) {
        //Make ResultItem objects for each result, then build Studentresult row objects with computed metrics and add to result items list
        ArrayList<StudentResultRow> resultItems = new ArrayList<>();
        for (ResultDataJsonModel resultData : results) {
            if (resultData == null) {
                continue;
            }

            //Build ResultItem object to pass into calculator engine
            ResultItem2 resultItem2 = resultData.getResultItem(sheetTemplate2);

            //compute metrics
            int correctCount = MarksCalculator.countCorrect(resultItem2);
            int wrongCount = MarksCalculator.countWrong(resultItem2);
            int notMarkedCount = MarksCalculator.countUnmarked(resultItem2);
            // This local shadows the field: it is the student's score, not the exam maximum.
            double totalMarks = resultItem2.getTotalMarks();
            String grade = MarksCalculator.getGrade(totalMarks, sheetTemplate2.getGradeLevels());

            //build new studentresult row object and add to list so it can be sorted
            StudentResultRow studentResultRow = new StudentResultRow(resultData.getRollNo(), totalMarks, grade, correctCount, wrongCount, notMarkedCount, resultData.isSmsSent(), resultData.isSynced(), resultData.isPublished());
            resultItems.add(studentResultRow);
        }

        //Rank entries first
        MarksCalculator.rankEntries(resultItems, sheetTemplate2.getRankingMethod());
        //fill student names to enrich data
        fillStudentNames(resultItems);

        return resultItems;
    }

    /**
     * One repository lookup per row, keyed by roll number and the archived exam's class. Unknown
     * students get the " - - - " placeholder, and their name-missing flag is left as the row was
     * built.
     */
    public final void fillStudentNames(ArrayList<StudentResultRow> resultItems) {
        for (StudentResultRow studentResultRow : resultItems) {
            StudentDataModel student = ResultRepository.getInstance(self).getStudent(studentResultRow.getRollNo(), examId.getClassName());
            if (student != null) {
                studentResultRow.setStudentName(student.getStudentName());
                studentResultRow.setNameMissing(false);
            } else {
                studentResultRow.setStudentName(" - - - ");
            }
        }
    }

    /**
     * Pairs each result model with the StudentResultRow at the same index once both lists share
     * one order; with rolls 1, 2, 3 in each list, entry 0 joins roll 1's model with roll 1's row.
     */
    public final ArrayList<ArchiveEntry> buildResultEntries(ArrayList<ResultDataJsonModel> resultList, ArrayList<StudentResultRow> resultItems) {
        ArrayList<ArchiveEntry> resultEntries = new ArrayList<>();

        //First sort both data array based on rollno and then one to one mapping is possible
        SortResultList sorter = new SortResultList();
        sorter.j(SortResultList.ResultSortBy.ROLLNO, resultItems, true);
        sorter.k(resultList, true);
        //after sorting, index mapping should be applied b/w result models and student result items

        if (resultList.size() != resultItems.size()) {
            return resultEntries;
        }
        for (int i = 0; i < resultList.size(); i++) {
            ArchiveEntry entry = new ArchiveEntry(resultList.get(i), resultItems.get(i));
            resultEntries.add(entry);
        }

        return resultEntries;
    }

    /**
     * The ProgressDialog made here is the one showEmailProgress later configures and shows.
     */
    public final void bindElements() {
        resultList = (ListView) findViewById(R.id.listView_archiveResult);
        totalMarkTextView = (TextView) findViewById(R.id.textView_maxMarks);
        sheetCountTextView = (TextView) findViewById(R.id.textView_sheetScan_count);
        progressDialog = new ProgressDialog(self, R.style.DialogAlert);
    }

    /**
     * A swipe reloads from disk, or from cloud when the file is missing. An item tap stores the
     * current state in ReportDataHolder and passes the tapped position, which indexes results
     * directly because the adapter was built over that same reordered list.
     */
    public final void addListeners() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadArchivedResult(archivedResultName);
                    }
                }
        );
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ReportDataHolder.setReportData(examId, sheetTemplate2, results);
                Intent intent = new Intent(self, StudentReportArchiveActivity.class);
                intent.putExtra("SELECTED_POSITION", position);
                startActivity(intent);
            }
        });
    }

    /**
     * Does nothing when the theme supplies no action bar; the window title is set only inside that
     * check.
     */
    public final void configureActionBar(ExamId examId) {
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.u(true);
            actionBar.r(true);
            this.setTitle(examId.getExamName());
            actionBar.w(examId.getClassName());
        }
    }

    /**
     * The analysis screen reads the archived data from ReportDataHolder and is told through
     * EXAM_TYPE that it is ARCHIVED.
     */
    public final void attachIntent() {
        findViewById(R.id.layout_resultAnalysis).setOnClickListener(v -> {
            ReportDataHolder.setReportData(examId, sheetTemplate2, results);
            Intent intent = new Intent(self, AnalysisActivity.class);
            intent.putExtra("EXAM_ID", examId);
            intent.putExtra("EXAM_TYPE", "ARCHIVED");
            startActivity(intent);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_archive_result, menu);
        return true;
    }

    /**
     * Clears the static report data that this activity sets before opening its child screens.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ReportDataHolder.clear();
    }

    /**
     * Sort items set sortBy and redraw. The order item flips isAscending and invalidates the menu
     * so onPrepareOptionsMenu swaps the icon. Key download asks for storage permission with tag
     * 506; if a request is shown, onRequestPermissionsResult reopens the format dialog on grant.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_view_sheet:
                openTemplateView();
                return true;

            case R.id.action_download_keys:
                if (checkStoragePermission(506)) {
                    showDownloadKeyDialog();
                }
                return true;

            case R.id.action_copy_to_active:
                // The dialog receives the archive name and works from that alone.
                new CopyToActiveDialog(self, archivedResultName).show();
                return true;

            case R.id.action_view_absentees:
                showAbsenteesDialog();
                return true;

            case R.id.action_sortby_rollno:
                sortBy = SortResultList.ResultSortBy.ROLLNO;
                refreshResultListViews();
                return true;

            case R.id.action_sortby_name:
                sortBy = SortResultList.ResultSortBy.NAME;
                refreshResultListViews();
                return true;

            case R.id.action_sort_order:
                isAscending = !isAscending;
                refreshResultListViews();
                invalidateOptionsMenu();
                return true;

            case R.id.action_sortby_marks:
                sortBy = SortResultList.ResultSortBy.MARK;
                refreshResultListViews();
                return true;

            case R.id.action_sortby_rank:
                sortBy = SortResultList.ResultSortBy.RANK;
                refreshResultListViews();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * A checked PDF radio exports PDF; any other state, including no choice, exports CSV.
     */
    public final void showDownloadKeyDialog() {
        Dialog all = new Dialog(self, R.style.Dialog);
        all.setTitle(R.string.select_file_format);
        all.setContentView(R.layout.dialog_download_key_mode);
        all.setCancelable(true);
        RadioButton pdfButton = (RadioButton) all.findViewById(R.id.radioButton_pdf);
        Button doneButton = (Button) all.findViewById(R.id.button_next_dialog);
        doneButton.setOnClickListener(v -> {
            if (pdfButton.isChecked()) {
                downloadKeyPdf();
            } else {
                downloadKeyCsv();
            }
            all.dismiss();
        });
        all.show();
    }

    /**
     * Re-checks permission and needs a loaded template with at least one answer key; with no file
     * loaded, sheetTemplate2 is null and the toast shows.
     */
    public final void downloadKeyPdf(){
        if (checkStoragePermission(506)) {
            if (sheetTemplate2 == null || sheetTemplate2.getAnswerKeys() == null || sheetTemplate2.getAnswerKeys().length <= 0) {
                AppUtils.showToast(self, R.string.toast_answer_key_not_set, R.drawable.ic_error, R.drawable.toast_red);
            } else {
                //enough details, start Export task on background processor
                new KeyPdfExportTask(self, examId, sheetTemplate2).execute();
                FirebaseAnalytics.getInstance(self).a("DownloadKey_Archived",null);
            }
        }
    }

    /**
     * Same checks as the PDF export, then the CSV task writes the key.
     */
    public final void downloadKeyCsv(){
        if (checkStoragePermission(506)) {
            if (sheetTemplate2 == null || sheetTemplate2.getAnswerKeys() == null || sheetTemplate2.getAnswerKeys().length <= 0) {
                AppUtils.showToast(self, R.string.toast_answer_key_not_set, R.drawable.ic_error, R.drawable.toast_red);
            } else {
                //enough details, start Export task on background processor
                new KeyCsvExportTask(self, examId, sheetTemplate2).execute();
                FirebaseAnalytics.getInstance(self).a("DownloadKey_Archived_Csv",null);
            }
        }
    }

    /**
     * The title appends the absentee count, for example "- 3" when three students are missing.
     */
    public final void showAbsenteesDialog() {
        Dialog absenteesDialog = new Dialog(this, R.style.Dialog);
        absenteesDialog.setContentView(R.layout.dialog_view_absentees);

        ListView absenteeList = (ListView) absenteesDialog.findViewById(R.id.listView_absentees);

        ArrayList<String[]> absenteeRows = getAbsentees();

        absenteesDialog.setTitle(getResources().getString(R.string.title_absentees) + " - " + absenteeRows.size());
        AbsenteeAdapter absenteeAdapter = new AbsenteeAdapter(self, absenteeRows);
        absenteeList.setAdapter(absenteeAdapter);
        Button close = (Button) absenteesDialog.findViewById(R.id.button_closeAbsentees);

        close.setOnClickListener(v -> absenteesDialog.dismiss());
        absenteesDialog.show();
    }

    /**
     * Walks the archived roll numbers against the class student list so that each student not
     * matched is listed as absent. It works on a copy of results so the shown list keeps its
     * order. The merge assumes both lists are in ascending roll order. Example: students 1 to 5
     * with archived rolls 2 and 4 give absent rows for 1 and 3 during the walk and 5 from the
     * trailing step.
     */
    public final ArrayList<String[]> getAbsentees() {
        ArrayList<String[]> absenteeRows = new ArrayList<>();

        ArrayList<ArchiveEntry> archiveEntries = new ArrayList<>();
        for (ArchiveEntry archiveEntry : results) {
            archiveEntries.add(archiveEntry);
        }
        SortResultList sortResultList = new SortResultList();
        sortResultList.a(SortResultList.ResultSortBy.ROLLNO, archiveEntries, true);
        ArrayList<StudentDataModel> studentDataModels = ResultRepository.getInstance(self).getStudents(examId.getClassName());
        for (int i = 0; i < archiveEntries.size(); i++) {
            // Four columns with an empty fill value; addAbsentRows writes column indexes 2 and 3,
            // so the count must stay at least 4.
            addAbsentRows(absenteeRows, studentDataModels, archiveEntries.get(i).getStudentRow().getRollNo(), 4, "");

        }
        addTrailingAbsentRows(absenteeRows, studentDataModels, 4, "");
        return absenteeRows;
    }

    /**
     * Consumes students from the head of the list it is given, removing them as it goes. An empty
     * list returns. A head equal to rollno is present and removed. A head below rollno becomes an
     * absent row and the method recurses for the next head. A head above rollno stops the walk, so
     * an archived roll that has no student record adds nothing. Rows hold nullValue at column 0,
     * blank column 1, the roll number at 2 and the name at 3.
     */
    public final void addAbsentRows(ArrayList<String[]> absenteeRows, ArrayList<StudentDataModel> studentDataModels, int rollno, int columnCount, String nullValue) {

        if (studentDataModels.size() < 1)
            return;
        if (studentDataModels.get(0).getRollNO() == rollno) {
            studentDataModels.remove(0);
            return;
        }
        if (studentDataModels.get(0).getRollNO() < rollno) {
            String[] absenteeRow = new String[columnCount];
            for (int i = 0; i < columnCount; i++) {

                absenteeRow[i] = "";
            }
            absenteeRow[0] = nullValue;
            absenteeRow[2] = "" + studentDataModels.get(0).getRollNO();
            absenteeRow[3] = studentDataModels.get(0).getStudentName();
            absenteeRows.add(absenteeRow);
            studentDataModels.remove(0);
            // Recursion depth equals the number of consecutive absentees found before this roll
            // number.
            addAbsentRows(absenteeRows, studentDataModels, rollno, columnCount, nullValue);
        }
    }

    /**
     * Every student left after the walk has a roll above the last archived one, so all of them are
     * absent and get the same four-column layout.
     */
    public final void addTrailingAbsentRows(ArrayList<String[]> absenteeRows, ArrayList<StudentDataModel> studentDataModels, int columnCount, String nullValue) {

        for (int i = 0; i < studentDataModels.size(); i++) {
            String[] absenteeRow = new String[columnCount];
            for (int j = 0; j < columnCount; j++) {
                absenteeRow[j] = "";
            }
            absenteeRow[0] = nullValue;
            absenteeRow[2] = "" + studentDataModels.get(i).getRollNO();
            absenteeRow[3] = studentDataModels.get(i).getStudentName();
            absenteeRows.add(absenteeRow);
        }
    }

    /**
     * On API 22 and lower, permissions are granted at install, so this returns true. Otherwise it
     * returns true only if already granted; if not, it starts a request under the given tag and
     * returns false, and the action resumes in onRequestPermissionsResult.
     */
    public final boolean checkStoragePermission(int tag) {
        if (Build.VERSION.SDK_INT <= 22)
            return true;
        // Check Permissions Now
        if (PermissionChecker.check(self, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionRequester.request(self, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, tag);
        } else {
            return true;
        }
        return false;
    }

    /**
     * Only tag 506 is handled, and only the first grant result is read; a grant reopens the format
     * dialog rather than the export the user picked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (506 == requestCode)
                showDownloadKeyDialog();
        }
    }

    /**
     * The template viewer gets the archived data through ReportDataHolder and is told it is
     * ARCHIVED.
     */
    public final void openTemplateView() {
        ReportDataHolder.setReportData(examId, sheetTemplate2, results);
        Intent intent = new Intent(self, ViewTemplateActivity.class);
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("EXAM_TYPE", "ARCHIVED");
        startActivity(intent);
    }

    /**
     * Runs after invalidateOptionsMenu, so the icon tracks isAscending.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.action_sort_order);
        if (isAscending)
            item.setIcon(R.drawable.ic_ascending);
        else
            item.setIcon(R.drawable.ic_descending);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Redraws on return from child screens; on first start it repeats the redraw that ends
     * loading.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshResultListViews();
    }

    /**
     * The caller sets toFile, includeAbsent and, for email, emailAddress and userName before
     * execute. onPreExecute shows a dialog, doInBackground builds the rows and in file mode writes
     * the workbook, and onPostExecute opens the file dialog or hands the rows to sendExcelByEmail.
     */
    public class ExcelExportTask extends AsyncTask<Void, Void, Void> {

        public ProgressDialog progressDialog;
        public String filePath = null;
        /**
         * Computed when the task is created: every character other than letters, digits,
         * underscore and hyphen becomes "_", so "Unit Test 1" gives "Unit_Test_1.xls".
         */
        public String fileName = examId.getExamName().replaceAll("[^a-zA-Z0-9_-]", "_") + ".xls";
        public String[][] reportRows;
        public boolean toFile;
        public String emailAddress;
        public String userName;
        public boolean includeAbsent;

        @Override
        public Void doInBackground(Void... nothing) {
            ExcelRowBuilder excelRowBuilder = new ExcelRowBuilder();
            // Rows are built off the UI thread in both modes; email mode keeps them for
            // onPostExecute.
            this.reportRows = excelRowBuilder.buildRows(self, examId, results, sheetTemplate2, includeAbsent);

            if (toFile) {
                // create a new workbook
                HSSFWorkbook workBook = new HSSFWorkbook();
                // create a new sheet
                HSSFSheet reportSheet = workBook.createSheet("Reports");
                // One sheet row per report row, and every cell is rich text, so numeric values are
                // stored as text.
                for (int i = 0; i < reportRows.length; i++) {
                    String[] projRow = reportRows[i];
                    HSSFRow r = reportSheet.createRow(i);
                    for (int j = 0; j < projRow.length; j++) {
                        HSSFCell c = r.createCell(j);
                        HSSFRichTextString richTextString = new HSSFRichTextString(projRow[j]);
                        c.setCellValue(richTextString);
                    }
                }
                // The .xls goes in the EXTERNAL_DIR folder itself, not the FOLDER subfolder, and
                // an export with the same exam name replaces the earlier file.
                File filesDir = self.getExternalFilesDir(MarkTypeTokens.EXTERNAL_DIR);

                if (!filesDir.exists()) {
                    filesDir.mkdirs();
                }
                File file = new File(filesDir, fileName);
                filePath = file.getAbsolutePath();
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    workBook.write(outputStream);
                    workBook.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    file.deleteOnExit();
                } finally {
                    // Flush and close run in finally so the stream is released whether or not
                    // writing succeeded.
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void args) {
            // Runs on the UI thread, so dismissing the dialog and showing the next one is allowed
            // here.
            super.onPostExecute(args);
            progressDialog.dismiss();
            if (toFile) {
                new ExcelFileDialog(self, filePath, fileName).show();
            } else {
                sendExcelByEmail(reportRows, emailAddress, userName, includeAbsent);
            }

        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(self);
            progressDialog.setMessage("Please wait, creating excel report...");
            progressDialog.show();
        }
    }

    /**
     * Shows the shared progress dialog at once, then again with the created task so its cancel
     * button can stop the send. The subject joins the cleaned exam name, "_", the cleaned date and
     * "_Result"; the date pattern has no hyphen, so hyphens in the date also become underscores.
     */
    public final void sendExcelByEmail(String[][] reportRows, String emailId, String userName, boolean includeAbsent) {

        showEmailProgress(null);
        // send excel sheet to email
        String examName;
        examName = examId.getExamName().replaceAll("[^a-zA-Z0-9_-]", "_") + "_" + examId.getExamDate().replaceAll("[^a-zA-Z0-9_]", "_") + "_Result";
        // Stays 0 if the package lookup fails, and 0 is then sent as the app version.
        int versionCode = 0;
        try {
            PackageInfo pInfo = self.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        MessageResultExcel messageResultExcel = new MessageResultExcel(emailId, 0, reportRows, examName, versionCode);

        RequestBuilder requestBuilder = new RequestBuilder(this, AppUtils.getAppKey());
        ServerRequest request = requestBuilder.build();

        // The message fields are copied into a ResultData together with userName. In the callback,
        // status 200 with non-null data shows success; 218 with non-null data shows the BUY
        // prompt; anything else shows a failure toast.
        EmailSendTask emailSendTask = new EmailSendTask(new ResultData(messageResultExcel.emailId, messageResultExcel.data, messageResultExcel.subjectName, messageResultExcel.appVersion, userName), request, androidId, new AsyncResultCallback() {
            @Override
            public void onResult(boolean isSuccess, int status, Object data) {
                progressDialog.dismiss();
                if (data != null && status == 200) {
                    AppUtils.showToast(self, R.string.toast_email_success, R.drawable.ic_tick_white, R.drawable.toast_blue);
                    FirebaseAnalytics.getInstance(self).a("ExcelEmailSuccessArchive", null);
                } else if (data != null && status == 218) {
                    AppUtils.showConfirmDialog(self, (Object res) -> {
                        if ("BUY".equals(res)) {
                            Intent intent1 = new Intent(self, ProductAndServicesActivity.class);
                            startActivity(intent1);
                        }
                    }, getString(R.string.msg_excel_download_2), getString(R.string.btn_buy), getString(R.string.btn_cancel), true);

                } else {
                    //handle 404 or other cases
                    AppUtils.showToast(self, R.string.toast_email_send_fail, R.drawable.ic_error, R.drawable.toast_red);
                    progressDialog.dismiss();
                    FirebaseAnalytics.getInstance(self).a("ExcelEmailErrorArchive", null);
                }
            }
        });
        showEmailProgress(emailSendTask);

    }

    /**
     * The negative button cancels the given task when there is one and always dismisses the
     * dialog, so the first call with null yields a cancel that only closes it.
     */
    public final void showEmailProgress(EmailSendTask emailSendTask) {
        progressDialog.setMessage(getString(R.string.title_sending_email));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);

        // set cancel button
        progressDialog.setButton(
                ProgressDialog.BUTTON_NEGATIVE,
                getString(R.string.btn_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (emailSendTask != null) {
                            emailSendTask.cancel();
                        }
                        dialogInterface.dismiss();
                    }
                });
        progressDialog.show();
    }

    /**
     * Downloads FOLDER/<uid>/archiveId.exm from cloud storage into the same local path
     * loadArchivedResult checks; for uid "u1" and archive "A1" the remote name is
     * FOLDER/u1/A1.exm. A null user object or storage instance stops the spinner and shows the
     * failure toast.
     */
    public final void downloadCloudResult(String archiveId) {
        CloudStorage cloudStorage = CloudStorage.getInstance();
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance();
        UserInfo user = mAuth.f();
        if (user != null && cloudStorage != null) {
            File filesDir = new File(getApplicationContext().getExternalFilesDir(MarkTypeTokens.EXTERNAL_DIR), MarkTypeTokens.FOLDER);

            if (!filesDir.exists()) {
                filesDir.mkdirs();
            }
            String fileName = MarkTypeTokens.FOLDER + "/" + user.getUid() + "/" + archiveId + ".exm";
            File exmFile = new File(filesDir, archiveId + ".exm");

            DownloadTask downloadTask = cloudStorage.getStorageRef().child(fileName).getFile(exmFile);

            mSwipeRefreshLayout.setRefreshing(true);
            // Listen for download events
            downloadTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception exception) {
                    // A failed download stops the spinner and leaves no local file, so a later
                    // swipe will try the download again.
                    mSwipeRefreshLayout.setRefreshing(false);
                    AppUtils.showToast(self, R.string.download_fail, R.drawable.ic_error, R.drawable.toast_red);
                }
            }).addOnSuccessListener(new OnSuccessListener<StorageTaskResult.Snapshot>() {
                @Override
                public void onSuccess(StorageTaskResult.Snapshot taskSnapshot) {
                    mSwipeRefreshLayout.setRefreshing(false);
                    // Reloading now finds the file and parses it, so success does not start
                    // another download.
                    loadArchivedResult(archiveId);
                }
            }).addOnCompleteListener(new TaskCompleteListener<StorageTaskResult.Snapshot>() {
                @Override
                public void onComplete(StorageTaskResult.Snapshot snapshot) {
                }
            });

        } else {
            mSwipeRefreshLayout.setRefreshing(false);
            AppUtils.showToast(self, R.string.download_fail, R.drawable.ic_error, R.drawable.toast_red);
        }
    }
}
