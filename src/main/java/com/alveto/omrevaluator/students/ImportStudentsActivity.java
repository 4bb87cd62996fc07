/*
 * Lets the user pick a CSV file, parse it into students, read the parse summary and error log, and
 * then import the parsed students. Tapping the select-CSV panel opens a file chooser with request
 * code 10. onActivityResult opens the chosen content as a stream and hands it to CsvImporter,
 * whose callback fills successMessage, errorMessage and students and then refreshes the view.
 * updateView enables the import button only when students is non-empty. The import button gives
 * students to StudentImporter, whose callback starts a sync if cloud sync is on, shows a toast and
 * closes the screen.
 */
package com.alveto.omrevaluator.students;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.students.services.SyncStudentService;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.CsvImporter;
import unnamed.OmrEvaluatorUtils;
import unnamed.StudentImporter;
import unnamed.StudentListDialog;

public class ImportStudentsActivity extends BaseActivity {

    private ImportStudentsActivity self = this;
    /**
     * A null or empty value hides the success panel; errorMessage below works the same way for the
     * error panel.
     */
    private String successMessage;
    private String errorMessage;
    private TextView errorView;
    private TextView successView;
    /**
     * This is replaced only when a parse yields at least one student. If a first file gives 20
     * students and a second gives none, the 20 stay and import stays enabled.
     */
    private ArrayList<StudentDataModel> students = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_students);
        setToolBar();
        errorView = (TextView) findViewById(R.id.textView_import_error);
        successView = (TextView) findViewById(R.id.textView_import_sucess);
        initCancelButton();
        initImportButton();
        initSelectCsvPanel();
        initDownloadTempleteButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume the list is empty, so the import button starts disabled and both
        // message panels are hidden.
        updateView();
    }

    private void setToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_import_student);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void updateView() {
        if (students != null && students.size() > 0)
            findViewById(R.id.button_import_student).setEnabled(true);
        else
            findViewById(R.id.button_import_student).setEnabled(false);
        if (successMessage != null && successMessage.length() > 0) {
            findViewById(R.id.layout_import_success).setVisibility(View.VISIBLE);
            successView.setText(successMessage);
        } else
            findViewById(R.id.layout_import_success).setVisibility(View.GONE);
        if (errorMessage != null && errorMessage.length() > 0) {
            findViewById(R.id.layout_import_error).setVisibility(View.VISIBLE);
            errorView.setText(errorMessage);
        } else
            findViewById(R.id.layout_import_error).setVisibility(View.GONE);
    }

    private void initCancelButton() {
        findViewById(R.id.button_cancel_import).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                self.finish();
            }
        });
    }


    private void initImportButton() {
        findViewById(R.id.button_import_student).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StudentImporter(self, students, new ActionCallback() {
                    @Override
                    public void onAction(Object e) {
                        startSyncStudentService(false);
                        OmrEvaluatorUtils.showResToastWithDuration(self, R.string.msg_student_import_completed,
                                R.drawable.ic_tick_white, R.drawable.toast_blue, 1);
                        self.finish();
                    }
                });

            }
        });
    }

    private void initSelectCsvPanel() {
        findViewById(R.id.layout_select_csv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSelectSheetDialog();
            }
        });
    }

    private void openSelectSheetDialog() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), 10);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                // Cancelled picks and other request codes do nothing.
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    try {
                        InputStream inputStream = self.getContentResolver().openInputStream(uri);
                        processFileSelectedResult(inputStream);
                    } catch (FileNotFoundException e) {
                        // If the stream cannot be opened, the error is only printed and the view
                        // keeps its previous state.
                        e.printStackTrace();
                    }
                    return;
                }
        }
    }

    private void processFileSelectedResult(InputStream inputStream) {
        // Both messages are cleared before parsing, so the next updateView from the callback
        // cannot show a previous file's results.
        successMessage = null;
        errorMessage = null;
        CsvImporter csvImporter = new CsvImporter(self, inputStream, new ActionCallback() {
            @Override
            public void onAction(Object e) {
                // A null result leaves the view as it is; otherwise the callback's object is read
                // as the importer itself.
                if (e != null) {
                    CsvImporter importer = (CsvImporter) e;
                    successMessage = importer.resultSummary;
                    errorMessage = importer.errorLog;
                    if (importer.students != null && importer.students.size() > 0)
                        students = importer.students;
                    updateView();
                }
            }
        });
    }

    private void initDownloadTempleteButton() {
        findViewById(R.id.button_download_templete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The template is produced by handing an empty student list to StudentListDialog.
                StudentListDialog studentListDialog = new StudentListDialog(self, new ArrayList<StudentDataModel>(), new ActionCallback() {
                    @Override
                    public void onAction(Object e) {
                    }
                });

            }
        });
    }

    private void startSyncStudentService(boolean manual) {
        // This screen keeps no cached flag, so the setting is read directly each time.
        if (OmrEvaluatorUtils.isCloudSyncEnabled(self)) {
            SyncStudentService.startSync(self, manual);
        }
    }
}
