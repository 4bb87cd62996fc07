/*
 * Shows one student's exam report at a time, stepping through a roll-number list that is parsed
 * from a stored JSON file, and lets the user edit, delete or email the current report. refreshUI
 * does the main work. It reads the stored result for rollNoList at selectedIndex, computes subject
 * and section figures through MarksCalculator, and rebuilds the marks table. It then decodes and
 * renders any stored sheet images and fills the per-question analysis. The navigation, delete and
 * edit handlers all change the shared selectedIndex or rollNoList and then call refreshUI.
 * updateReceiver is created in onCreate, registered in onResume and unregistered in onPause, and
 * it refreshes the report when an UPDATE_SHEET_IMAGE broadcast arrives.
 */
package com.alveto.omrevaluator.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.Clients.SyncClients.Models.PublishRequest;
import com.alveto.omrevaluator.Clients.SyncClients.Models.PublishResponse;
import com.alveto.omrevaluator.Clients.SyncClients.Models.ReportAction;
import com.alveto.omrevaluator.Clients.SyncClients.PostPublishReport;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.ResultDataJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.SheetImageModel;
import com.alveto.omrevaluator.DataBaseUtil.StudentDataModel;
import com.alveto.omrevaluator.DataBaseUtil.TemplateDataJsonModel;
import com.alveto.omrevaluator.NewScanner.AnswerValue2;
import com.alveto.omrevaluator.NewScanner.SheetDimension;
import com.alveto.omrevaluator.NewScanner.SheetRenderer;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.AnswerOptionKey;
import com.alveto.omrevaluator.Template.LabelProfile;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.Template.TemplateParams2;
import com.alveto.omrevaluator.activities.Services.DownloadSheetImageService;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.adapters.DataModels.RollNoListDataModel;
import com.alveto.omrevaluator.adapters.ResultItem2;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.GenericType;
import unnamed.BitmapScaler;
import unnamed.AnswerAnalysisItem;
import unnamed.PublishRequestFactory;
import unnamed.AsyncResultCallback;
import unnamed.AnalyticsHelper;
import unnamed.SheetCache;
import unnamed.AppUtils;
import unnamed.UserInfo;
import com.google.gson.Gson;
import unnamed.MarksCalculator;
import unnamed.AnswerFormatter;

public class StudentReportActivity extends AppCompatActivity {

    /**
     * Entries being browsed, in display order. Deleting a result removes its entry, and a
     * roll-number edit changes an entry's roll number in place, so this list stays in step with
     * the repository.
     */
    public ArrayList<RollNoListDataModel> rollNoList;
    public ResultRepository resultRepository;
    /**
     * Index into rollNoList of the report on screen, first taken from the SELECTED_POSITION extra.
     * getSelectedRollNo wraps it back to 0 when it runs past the end of the list.
     */
    public int selectedIndex = 0;
    public LinearLayout reportLayout;
    public ImageButton nextButton;
    public ImageButton previousButton;
    /**
     * Created in registerImageDownloadIntent and only registered while the activity is resumed, so
     * a broadcast refreshes the report only while it is on screen.
     */
    public BroadcastReceiver updateReceiver;
    public SharedPreferences preferences;
    /**
     * Alias for the activity, used inside anonymous listeners where `this` would refer to the
     * listener object instead.
     */
    public StudentReportActivity context = this;
    /**
     * Last custom toast shown by showToast. The navigation buttons cancel it first, so rapid taps
     * replace the message instead of queueing several.
     */
    public Toast toast;
    /**
     * Created by showProgressDialog(true) just before a publish request and dismissed in that
     * request's callback.
     */
    public ProgressDialog progressDialog;
    /**
     * Set once an edit has been saved and never cleared in this class. While it is set, getRank
     * returns -1, so the rank carried in rollNoList, which predates the edit, is no longer shown.
     */
    public boolean resultEdited = false;
    public LabelProfile labelProfile;
    public SheetTemplate2 sheetTemplate;
    public TemplateDataJsonModel templateData;
    public TemplateParams2 templateParams;
    public String androidId;
    public ExamId examId;
    public FirebaseAnalytics analytics;
    /**
     * Decoded sheet pages for the current report. Each refreshUI recycles and rebuilds them, and
     * the field is null when the images are absent or failed to load. The edit button hands scaled
     * copies to EditResultActivity through SheetCache.
     */
    public ArrayList<Bitmap> sheetBitmaps;
    /**
     * Parallel to sheetBitmaps: the entry at index i describes the geometry of bitmap i and is
     * passed with it to SheetRenderer.
     */
    public ArrayList<SheetDimension> sheetDimensions;



    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow just closes this screen, and returning true reports that the
        // navigation was handled.
        finish();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5 is the request code used when launching EditResultActivity
        if(requestCode == 5 && data != null) {
            // This is the roll number the result is currently stored under, read before any change
            // is applied, and all repository lookups below use it.
            int rollNo = rollNoList.get(selectedIndex).getRollNo();
            if(data.getExtras()==null) return;
            ResultItem2 resultItem = (ResultItem2) data.getExtras().getSerializable("RESULT_ITEM");
            if(resultItem == null) return;
            int newRollNo = data.getExtras().getInt("ROLL_NUMBER");
            int examSet = data.getExtras().getInt("EXAM_SET");
            // The template and the result are reloaded from the repositories rather than taken
            // from the fields, so the saved record starts from what is stored now.
            SheetTemplate2 sheetTemplate2 = TemplateRepository.getInstance(context)
                    .getTemplateJson(examId)
                    .getSheetTemplate();
            ResultDataJsonModel resultDataJsonModel = ResultRepository.getInstance(context)
                    .getResult(examId, rollNo);
            // The image records are read before any deletion, so the loop further down can still
            // re-save them under the new roll number.
            ArrayList<SheetImageModel> sheetImageModels = ResultRepository.getInstance(context).getSheetImages(examId, rollNo);
            // The roll number was changed, so the result moves to the new number. Its id is
            // cleared and its sync flag reset, then stored results at both the old and the new
            // roll number are deleted before the single re-keyed record is saved. Any result
            // already stored at the new roll number is therefore replaced by this one.
            if(newRollNo != rollNo) {
                resultDataJsonModel.setRollNo(newRollNo);
                ResultItem2 resultItem2 = resultDataJsonModel.getResultItem(sheetTemplate2);
                resultItem2.setExamSet(examSet);
                resultItem2.setAnswerValues(resultItem.getAnswerValue2s());
                resultDataJsonModel.setResultItem(resultItem2);
                resultDataJsonModel.setId(null);
                resultDataJsonModel.setSynced(false);
                ResultRepository.getInstance(context).deleteStudentResult(examId, rollNo);
                ResultRepository.getInstance(context).deleteStudentResult(examId, newRollNo);
                ResultRepository.getInstance(context).saveOrUpdateResultJsonAsNotSynced(resultDataJsonModel);

                // With cloud sync on, a ReportAction for the old roll number, with the flag true,
                // goes through AppUtils.syncReportActions. deleteStudentResult makes this same
                // call when it removes a result.
                if(templateData.isCloudSyncOn()) {
                    ArrayList<ReportAction> reportActions = new ArrayList<>();
                    ReportAction reportAction = new ReportAction(templateData.getCloudId(), rollNo, true);
                    reportActions.add(reportAction);
                    AppUtils.syncReportActions(context, reportActions);

                }
                // The sheet images follow the result. Images already stored at the new roll number
                // are deleted. Each non-null image from the old roll number is re-saved with the
                // new number and a cleared id, and then the old roll number's sheet records are
                // removed with deleteSheetModelKeepingImages.
                if(sheetImageModels.size()>0) {
                    ResultRepository.getInstance(context).deleteSheetImages(examId, newRollNo);
                    for (SheetImageModel sheetImageModel: sheetImageModels) {
                        if(sheetImageModel!=null && sheetImageModel.getSheetImage() != null) {
                            sheetImageModel.setRollNo(newRollNo);
                            sheetImageModel.setId(null);
                            ResultRepository.getInstance(context).saveOrUpdateSheetImage(sheetImageModel);
                        }
                    }
                    ResultRepository.getInstance(context).deleteSheetModelKeepingImages(examId, rollNo);
                }
                // This updates the list entry so that refreshUI and later edits look up the result
                // under its new roll number.
                rollNoList.get(selectedIndex).setRollNo(newRollNo);

            }else {
                // The roll number is unchanged, so only the exam set and the answer values are
                // replaced. The record keeps its id and is saved as not synced.
                ResultItem2 resultItem2 = resultDataJsonModel.getResultItem(sheetTemplate2);
                resultItem2.setExamSet(examSet);
                resultItem2.setAnswerValues(resultItem.getAnswerValue2s());
                resultDataJsonModel.setResultItem(resultItem2);
                resultDataJsonModel.setSynced(false);
                ResultRepository.getInstance(context).saveOrUpdateResultJsonAsNotSynced(resultDataJsonModel);
            }

            // This hides the rank for the rest of this activity's life, then redraws the report
            // from the updated stored result.
            resultEdited = true;
            FirebaseAnalytics.getInstance(context).logEvent("ResultEdit", null);
            refreshUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_report);
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        analytics = FirebaseAnalytics.getInstance(this);

        // The include_rank choice from the send dialog is kept in these preferences between
        // sessions.
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        // The value defaults to 0 when the caller passes no position.
        selectedIndex = getIntent().getIntExtra("SELECTED_POSITION", 0);
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        // Without an exam id that has a non-empty name, the screen closes at once, and the return
        // skips all later setup. The null check comes first, so getExamName is never called on
        // null.
        if (examId == null || examId.getExamName().equals("")) {
            finish();
            return;
        }
        templateData = TemplateRepository.getInstance(context).getTemplateJson(examId);
        sheetTemplate = templateData.getSheetTemplate();
        labelProfile = sheetTemplate.getLabelProfile();

        resultRepository = ResultRepository.getInstance(context);
        templateParams = sheetTemplate.getTemplateParams();
        // The roll-number list is not in the intent itself. Only a file name comes through, and
        // the file's bytes are read from ResultRepository and parsed as a JSON list of
        // RollNoListDataModel.
        String rollNoFileName = getIntent().getStringExtra("ROLLNO_LIST_FILE_NAME");
        byte[] fileData = resultRepository.getFile(rollNoFileName).getFileData();
        Type listType = new GenericType<ArrayList<RollNoListDataModel>>() {
        }.getType();
        rollNoList = new Gson().fromJson(new String(fileData), listType);
        reportLayout = (LinearLayout) findViewById(R.id.layout_studentReport);
        // The button handlers must run before updateNavigationButtons, because they are what
        // assign nextButton and previousButton.
        handleNextButton();
        handlePreviousButton();
        handleClickOnSendButton();
        handleClickOnEditResultButton();
        handleDeleteStudentResultButton();
        // The device id is used only as the value logged with the SRA_RESULT_NULL analytics event
        // in refreshUI.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        updateNavigationButtons();
        // This only builds the receiver. Registration and the first refreshUI happen in onResume,
        // which runs after onCreate.
        registerImageDownloadIntent();
        downloadSheetImage(examId, getSelectedRollNo().getRollNo());

    }

    /**
     * Deletes the current student's result and sheet images. The entry leaves rollNoList only if
     * both repository deletes report success, and otherwise an error toast is shown and the list
     * is untouched.
     */
    public final void deleteStudentResult() {
        int rollNo = rollNoList.get(selectedIndex).getRollNo();

        // The cloud delete action is sent before the local delete and whether or not that delete
        // succeeds.
        if (templateData.isCloudSyncOn()) {
            ArrayList<ReportAction> reportActions = new ArrayList<>();
            ReportAction reportAction = new ReportAction(templateData.getCloudId(), rollNo, true);
            reportActions.add(reportAction);
            AppUtils.syncReportActions(context, reportActions);

        }
        boolean resultCleared = ResultRepository.getInstance(context).deleteStudentResult(examId, rollNo);
        boolean imageDeleted = ResultRepository.getInstance(context).deleteSheetImages(examId, rollNo);

        if (resultCleared && imageDeleted) {
            rollNoList.remove(selectedIndex);
            // Deleting the last remaining entry closes the screen, since there is nothing left to
            // show.
            if (rollNoList.size() < 1) {
                context.finish();
                return;
            }
            // This clamps the index after removal. Deleting index 2 from three entries leaves two,
            // and since 1 < 2 the index becomes 1, the new last entry. Deleting a middle entry
            // keeps the index, so the following entry moves into view.
            if (rollNoList.size() - 1 < selectedIndex)
                selectedIndex = rollNoList.size() - 1;
            AppUtils.showToast(context, R.string.toast_result_deleted, R.drawable.ic_tick_white, R.drawable.toast_blue);
            refreshUI();
        } else {
            AppUtils.showToast(context, R.string.toast_result_not_deleted, R.drawable.ic_error, R.drawable.toast_red);
        }
    }

    /**
     * Starts a background image download only when the exam syncs to the cloud and syncs images
     * too. Downloaded images reach the screen only through the broadcast that updateReceiver
     * handles.
     */
    public final void downloadSheetImage(ExamId examId, int rollNo) {
        if(templateData.isCloudSyncOn() && templateData.isSyncImages()) {
            DownloadSheetImageService.startDownload(context, examId, rollNo);
        }
    }

    /**
     * Builds one analysis row per answer value, matched by position i to the answer key of the
     * result's exam set. Each row holds the question number, the formatted attempted answer, the
     * correct answer and the formatted marks.
     */
    public final ArrayList<AnswerAnalysisItem> prepareAnswerAnalysisList(ResultItem2 resultItem, SheetTemplate2 sheetTemplate2) {
        ArrayList<AnswerAnalysisItem> answerAnalysisItemList = new ArrayList<>();
        for (int i = 0; i < resultItem.getAnswerValue2s().size(); i++) {
            AnswerValue2 answerValue = resultItem.getAnswerValue2s().get(i);
            String questionNo = "" + answerValue.getQuestionNumber();
            String attempted = AnswerFormatter.formatAttemptedAnswer(answerValue, sheetTemplate2.getLabelProfile());
            String marks = "" + MarksCalculator.formatNumber(answerValue.getMarksForAnswer());
            ArrayList<AnswerOptionKey> answerOptionKeys = MarksCalculator.getAnswerKeys(sheetTemplate2, resultItem.getExamSet());
            String correctAnswer = "";
            // When the exam set has no answer key, the correct-answer column stays an empty string
            // instead of failing. Otherwise key i is paired with answer i, so the two lists are
            // expected to have the same order and length.
            if (answerOptionKeys != null && answerOptionKeys.size() > 0) {
                AnswerOptionKey answerOptionKey = answerOptionKeys.get(i);
                correctAnswer = AnswerFormatter.formatAnswerKey(answerOptionKey, sheetTemplate2.getLabelProfile());
            }
            AnswerAnalysisItem answerAnalysisItem = new AnswerAnalysisItem(questionNo, attempted, correctAnswer, marks);
            answerAnalysisItemList.add(answerAnalysisItem);
        }
        return answerAnalysisItemList;

    }

    /**
     * Returns -1 after an edit. refreshUI shows a rank only when this value is greater than 0.
     */
    public final int getRank() {
        if (resultEdited) {
            return -1;
        } else {
            return rollNoList.get(selectedIndex).getRank();
        }
    }

    /**
     * An index past the end falls back to 0. The list can shrink after deletion, and refreshUI's
     * skip over missing results can step one past the last entry.
     */
    public final RollNoListDataModel getSelectedRollNo() {
        if (selectedIndex > rollNoList.size() - 1) {
            selectedIndex = 0;
        }
        return rollNoList.get(selectedIndex);
    }

    /**
     * Builds one table cell: 16sp text, centred both ways, and at least 100dp wide so the columns
     * line up. The padding is 5 raw pixels, not dp.
     */
    public final TextView getTableCell() {
        TextView tv = new TextView(this);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        tv.setMinWidth(AppUtils.dpToPx(100, context));
        tv.setTextColor(getResources().getColor(R.color.colorBlack));
        tv.setPadding(5, 5, 5, 5);

        tv.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        return tv;
    }

    /**
     * Any broadcast this receiver gets redraws the whole report for the current index. The
     * UPDATE_SHEET_IMAGE filter is attached in onResume.
     */
    public final void registerImageDownloadIntent() {
        updateReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                refreshUI();
            }
        };

    }

    public final void handleDeleteStudentResultButton() {
        findViewById(R.id.layout_deleteStudentResult).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteStudentResult();
            }
        });
    }

    /**
     * Opens EditResultActivity for the current roll number with the freshly loaded result item and
     * the exam id. The answer returns through onActivityResult under request code 5.
     */
    public final void handleClickOnEditResultButton() {
        findViewById(R.id.layout_edit_result).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int rollNo = rollNoList.get(selectedIndex).getRollNo();
                Intent intent = new Intent(context, EditResultActivity.class);

                SheetTemplate2 sheetTemplate2 = TemplateRepository.getInstance(context)
                        .getTemplateJson(examId)
                        .getSheetTemplate();
                ResultItem2 resultItem2 = ResultRepository.getInstance(context)
                        .getResult(examId, rollNo)
                        .getResultItem(sheetTemplate2);
                // The bitmaps do not go into the intent. Scaled copies and their dimensions are
                // placed in SheetCache's static fields for the edit screen, and when no bitmaps
                // are loaded SheetCache is left as it was.
                if (sheetBitmaps != null && sheetBitmaps.size() > 0) {
                    SheetCache.scaledBitmaps = new ArrayList<>();
                    for (Bitmap bitmap: sheetBitmaps) {
                        SheetCache.scaledBitmaps.add(BitmapScaler.scale(bitmap));

                    }
                   SheetCache.sheetDimensions = sheetDimensions;
                }
                intent.putExtra("ROLL_NUMBER", rollNo);
                intent.putExtra("RESULT_ITEM", resultItem2);
                intent.putExtra("EXAM_ID", examId);


                context.startActivityForResult(intent, 5);
            }
        });
    }

    public final void handleClickOnSendButton() {
        findViewById(R.id.layout_publishStudentReport).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailStudentResult();
            }
        });
    }

    /**
     * Advances one entry if not already at the last, starting the image download and redrawing. A
     * position toast then shows, 1-based: moving from index 1 to 2 in five entries shows
     * "next_report 3/5", and reaching index 4 shows last_report instead.
     */
    public final void handleNextButton() {
        nextButton = findViewById(R.id.image_nextResult);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toast != null) {
                    toast.cancel();
                }
                if (selectedIndex < rollNoList.size() - 1) {
                    selectedIndex++;
                    downloadSheetImage(examId, getSelectedRollNo().getRollNo());
                    refreshUI();
                }
                String message;
                if (selectedIndex == rollNoList.size() - 1) {
                    message = getResources().getString(R.string.last_report);
                } else {
                    message = getResources().getString(R.string.next_report) + " " + (selectedIndex + 1) + "/" + rollNoList.size();
                }
                showToast(context, message, 0, R.drawable.toast_blue);
                updateNavigationButtons();
            }
        });
    }

    /**
     * Mirrors the next button. It steps back one entry when above 0, and the toast shows
     * first_report at index 0, or previous_report with the 1-based position, such as 2/5 at index
     * 1.
     */
    public final void handlePreviousButton() {
        previousButton = findViewById(R.id.image_previousResult);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toast != null) {
                    toast.cancel();
                }
                if (selectedIndex > 0) {
                    selectedIndex--;
                    downloadSheetImage(examId, getSelectedRollNo().getRollNo());
                    refreshUI();
                }

                String message;
                if (selectedIndex == 0) {
                    message = getResources().getString(R.string.first_report);
                } else {
                    message = getResources().getString(R.string.previous_report) + " " + (selectedIndex + 1) + "/" + rollNoList.size();
                }
                showToast(context, message, 0, R.drawable.toast_blue);
                updateNavigationButtons();
            }
        });
    }

    /**
     * Runs three checks in order before offering to send. The answer key of set 0 must exist, the
     * student must have an email of at least five characters ("a@b" with length 3 is rejected),
     * and the exam must sync to the cloud. The first check that fails shows its own message and
     * stops.
     */
    public final void emailStudentResult() {

        TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
        ArrayList<AnswerOptionKey> answerOptionKeys = MarksCalculator.getAnswerKeys(templateDataJsonModel.getSheetTemplate(), 0);
        if (answerOptionKeys == null || answerOptionKeys.size() <= 0) {
            AppUtils.showToast(context, R.string.toast_set_answer_key, R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        int rollNo = rollNoList.get(selectedIndex).getRollNo();
        StudentDataModel studentDataModel = resultRepository.getStudent(rollNo, examId.getClassName());
        if (studentDataModel == null || studentDataModel.getEmailId() == null || studentDataModel.getEmailId().length() < 5) {
            AppUtils.showToast(context, R.string.toast_email_not_available, R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        if (!templateDataJsonModel.isCloudSyncOn()) {
            String msg = getString(R.string.sync_exam_to_cloud);
            AppUtils.showAlertDialog(context, null, 0, msg, R.string.btn_close, 0, false);
            return;
        }

        confirmToSendReportToStudent(studentDataModel.getStudentName(), studentDataModel.getEmailId(), studentDataModel.getPhoneNo());

    }

    /**
     * Asks for confirmation, and only the Yes button calls deleteStudentResult. Both buttons
     * dismiss the dialog.
     */
    public final void confirmDeleteStudentResult() {
        new AlertDialog.Builder(context, R.style.DialogAlert)
                .setMessage(getString(R.string.want_to_delete_student_report))
                .setPositiveButton(getString(R.string.btn_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteStudentResult();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Shows a short toast with a custom layout, where icon and background are resource ids. The
     * toast is kept in the field so the navigation handlers can cancel it before showing the next.
     */
    public final void showToast(Context context, String message, int icon, int background) {
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_layout,
                null);
        ImageView image = (ImageView) layout.findViewById(R.id.image_toast);
        TextView text = (TextView) layout.findViewById(R.id.textView_toast);
        text.setText(message);
        image.setImageResource(icon);
        layout.setBackground(context.getResources().getDrawable(background));
        toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }


    @Override
    public void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is never left registered
        // while the activity is paused.
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and refreshing on each resume also redraws the report after returning
        // from EditResultActivity or another screen.
        registerReceiver(updateReceiver, new IntentFilter("UPDATE_SHEET_IMAGE"));
        refreshUI();
    }

    /**
     * Enables both arrows in orange, then disables and greys the previous arrow at index 0 and the
     * next arrow at the last index. A single-entry list gets both arrows disabled.
     */
    public final void updateNavigationButtons() {
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
        previousButton.setImageResource(R.drawable.ic_previous_orange);
        nextButton.setImageResource(R.drawable.ic_next_orange);
        if (selectedIndex == 0) {
            previousButton.setEnabled(false);
            previousButton.setImageResource(R.drawable.ic_previous_grey);
        }
        if (selectedIndex == rollNoList.size() - 1) {
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.ic_next_grey);
        }
    }

    public final void refreshUI() {
        RollNoListDataModel rollNoListDataModel = getSelectedRollNo();
        int rollNo = rollNoListDataModel.getRollNo();
        ResultDataJsonModel resultJson = resultRepository.getResult(examId, rollNo);
        // With three entries where index 2 has no result but index 0 does, the index goes to 3.
        // getSelectedRollNo then wraps it to 0 on the recursive call. The recursion stops because
        // the scan above has confirmed that at least one entry has a result.
        if (resultJson == null) {
            // No stored result for this roll number: log it and move on to the next entry
            AnalyticsHelper.logEvent(analytics, "SRA_RESULT_NULL", androidId);
            boolean anyResult = false;
            for (RollNoListDataModel item : rollNoList) {
                if (resultRepository.getResult(examId, item.getRollNo()) != null) {
                    anyResult = true;
                    break;
                }
            }
            if (!anyResult) {
                finish();
                return;
            }
            selectedIndex++;
            refreshUI();
            return;
        }
        String title = labelProfile.getRollNoString() + " : " + rollNo;
        setTitle(title);

        StudentDataModel studentDataModel = resultRepository.getStudent(rollNo, examId.getClassName());

        ResultItem2 resultItem = resultJson.getResultItem(sheetTemplate);


        // One total per subject. Its length sets how many subject blocks the table gets, and index
        // i matches templateParams.getSubjects()[i].
        double[] subMarks = resultItem.getMarksForEachSubject();

        // These arrays are indexed [subject][section], matching the template's subjects and their
        // sections. The subject-level counts and maxima are derived from them.
        double[][] sectionMarks = MarksCalculator.getSectionMarks(resultItem, sheetTemplate);
        int[][] correctQuestionCount = MarksCalculator.getCorrectCounts(resultItem, sheetTemplate);
        int[][] incorrectQuestionCount = MarksCalculator.getIncorrectCounts(resultItem, sheetTemplate);
        int[] subjectWiseCorrectCount = MarksCalculator.getSubjectCounts(correctQuestionCount);
        int[] subjectWiseIncorrectCount = MarksCalculator.getSubjectCounts(incorrectQuestionCount);
        double[][] sectionWiseMaxMarks = MarksCalculator.getSectionMaxMarks(sheetTemplate);

        double[][] sectionPercentRange = MarksCalculator.getSectionPercentages(sectionMarks, sectionWiseMaxMarks);

        double[] subjectWiseMaxMarks = MarksCalculator.getSubjectMaxMarks(sectionWiseMaxMarks);
        double[] subjectPercentRange = MarksCalculator.getSubjectPercentages(subMarks, subjectWiseMaxMarks);

        double totalMarks = resultItem.getTotalMarks();
        // The result is the total as a percentage of the summed maximum marks, so 45 out of a
        // maximum of 60 gives 75.
        double totalPercentage = (100.0d * totalMarks) / MarksCalculator.getTotalMaxMarks(subjectWiseMaxMarks);
        String grade = null;
        // A grade is computed and shown only when the template defines grade levels.
        if (sheetTemplate.getGradeLevels() != null) {
            grade = MarksCalculator.getGrade(totalMarks, sheetTemplate.getGradeLevels());
        }

        TextView textViewTitle = (TextView) findViewById(R.id.textView_studentName);
        TextView textClass = (TextView) findViewById(R.id.textView_studentClass);
        TextView textExamName = (TextView) findViewById(R.id.textView_studentExamName);
        TextView textExamSet = (TextView) findViewById(R.id.textView_studentExamSet);
        TextView textRank = (TextView) findViewById(R.id.textView_studentRank);
        TextView textGrade = (TextView) findViewById(R.id.textView_studentGrade);
        TableLayout marksTable = (TableLayout) findViewById(R.id.table_studentMarks);
        // This keeps child 0, the header row, and removes the rest, so repeated refreshes do not
        // stack old rows.
        marksTable.removeViews(1, marksTable.getChildCount() - 1);

        LinearLayout answerAnalysisLayout = (LinearLayout) findViewById(R.id.layout_answerAnalysis);
        LinearLayout layoutAnalysisTitle = (LinearLayout) findViewById(R.id.layout_answerAnalysis_title);
        LinearLayout layoutImages = (LinearLayout) findViewById(R.id.layout_images);
        if (getRank() > 0) {
            textRank.setText(labelProfile.getRankString() + " : " + rollNoListDataModel.getRank());
            textRank.setVisibility(View.VISIBLE);
        } else {
            textRank.setVisibility(View.GONE);
        }

        if (grade != null) {
            textGrade.setText(labelProfile.getGradeString() + " : " + grade);
            textGrade.setVisibility(View.VISIBLE);
        } else {
            textGrade.setVisibility(View.GONE);
        }

        textClass.setText(labelProfile.getClassString() + " : " + examId.getClassName());
        if (studentDataModel != null) {
            textViewTitle.setText(labelProfile.getNameString() + " : " + studentDataModel.getStudentName());
        } else {
            textViewTitle.setText(labelProfile.getNameString() + " : ---");
        }

        textExamName.setText(labelProfile.getExamNameString() + " : " + examId.getExamName());

        // The exam-set line appears only when the template has more than one set. The stored
        // 1-based set number becomes a label index, so set 2 shows the second label, and values
        // below 1 are clamped to the first label.
        if ((templateParams.getExamSets() - 1) != 0) {
            int index = resultItem.getExamSet() - 1;
            if (index < 0) {
                index = 0;
            }
            String[] examSet = sheetTemplate.getLabelProfile().getExamSetLabels();
            String examSetName = examSet[index];
            textExamSet.setText(labelProfile.getExamSetString() + " : " + examSetName);
        } else {
            textExamSet.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tbl_header_correct_answer)).setText(labelProfile.getCorrectAnswerString());
        ((TextView) findViewById(R.id.tbl_header_incorrect_answer)).setText(labelProfile.getIncorrectAnswerString());
        ((TextView) findViewById(R.id.tbl_header_subject)).setText(labelProfile.getSubjectString());
        ((TextView) findViewById(R.id.tbl_header_marks)).setText(labelProfile.getMarksString());
        ((TextView) findViewById(R.id.tbl_header_percentage)).setText(labelProfile.getPercentageString());

        // One set of layout parameters with 1dp margins on every side is shared by all cells added
        // below.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
        int margin = AppUtils.dpToPx(1, context);
        layoutParams.setMargins(margin, margin, margin, margin);


        // Each subject gets a bold summary row of marks, percentage, correct and incorrect counts,
        // followed by one plain row per section with the same columns.
        for (int i = 0; i < subMarks.length; i++) {
            TableRow row = new TableRow(context);
            TextView subjectName = getTableCell();
            subjectName.setTypeface(null, Typeface.BOLD);
            subjectName.setText(templateParams.getSubjects()[i].getSubName());
            TextView subjectMarks = getTableCell();
            subjectMarks.setTypeface(null, Typeface.BOLD);
            subjectMarks.setText("" + MarksCalculator.formatNumber(subMarks[i]));
            row.addView(subjectName, layoutParams);
            row.addView(subjectMarks, layoutParams);
            TextView subjectPercentage = getTableCell();
            subjectPercentage.setTypeface(null, Typeface.BOLD);
            subjectPercentage.setText(MarksCalculator.formatNumber(subjectPercentRange[i]) + "%");
            row.addView(subjectPercentage, layoutParams);


            TextView correct = getTableCell();
            correct.setTypeface(null, Typeface.BOLD);
            correct.setText("" + subjectWiseCorrectCount[i]);
            row.addView(correct, layoutParams);

            TextView incorrect = getTableCell();
            incorrect.setTypeface(null, Typeface.BOLD);
            incorrect.setText("" + subjectWiseIncorrectCount[i]);
            row.addView(incorrect, layoutParams);

            marksTable.addView(row);

            for (int j = 0; j < sectionMarks[i].length; j++) {
                row = new TableRow(context);
                TextView sectionName = getTableCell();
                sectionName.setText(templateParams.getSubjects()[i].getSections()[j].getName());
                TextView sectionMark = getTableCell();
                sectionMark.setText("" + MarksCalculator.formatNumber(sectionMarks[i][j]));
                TextView percent = getTableCell();
                percent.setText(MarksCalculator.formatNumber(sectionPercentRange[i][j]) + "%");
                TextView correctSec = getTableCell();
                correctSec.setText("" + correctQuestionCount[i][j]);
                TextView incorrectSec = getTableCell();
                incorrectSec.setText("" + incorrectQuestionCount[i][j]);


                row.addView(sectionName, layoutParams);
                row.addView(sectionMark, layoutParams);
                row.addView(percent, layoutParams);
                row.addView(correctSec, layoutParams);
                row.addView(incorrectSec, layoutParams);
                marksTable.addView(row);
            }

        }
        // The closing bold row holds the overall total, the overall percentage and the summed
        // correct and incorrect counts across all subjects.
        TableRow row = new TableRow(context);
        TextView totalMarksText = getTableCell();
        totalMarksText.setTypeface(null, Typeface.BOLD);
        totalMarksText.setText(labelProfile.getTotalMarksString());
        TextView totalMarksValue = getTableCell();
        totalMarksValue.setTypeface(null, Typeface.BOLD);
        totalMarksValue.setText("" + MarksCalculator.formatNumber(totalMarks));
        TextView totalPercent = getTableCell();
        totalPercent.setTypeface(null, Typeface.BOLD);
        totalPercent.setText(MarksCalculator.formatNumber(totalPercentage) + "%");
        TextView totalCorrect = getTableCell();
        totalCorrect.setTypeface(null, Typeface.BOLD);
        totalCorrect.setText("" + MarksCalculator.getTotalCount(subjectWiseCorrectCount));
        TextView totalIncorrect = getTableCell();
        totalIncorrect.setTypeface(null, Typeface.BOLD);
        totalIncorrect.setText("" + MarksCalculator.getTotalCount(subjectWiseIncorrectCount));


        row.addView(totalMarksText, layoutParams);
        row.addView(totalMarksValue, layoutParams);
        row.addView(totalPercent, layoutParams);
        row.addView(totalCorrect, layoutParams);
        row.addView(totalIncorrect, layoutParams);
        marksTable.addView(row);

        ArrayList<SheetImageModel> sheetImages = resultRepository.getSheetImages(examId, rollNo);

        // The image area is cleared and hidden first. It becomes visible only after every page has
        // been decoded successfully.
        layoutImages.removeAllViews();
        layoutImages.setVisibility(View.GONE);
        // Bitmaps from the previous report are recycled before new ones load, so the memory of
        // each page is released on every navigation.
        if (sheetBitmaps != null && sheetBitmaps.size() > 0) {
            for (Bitmap b: sheetBitmaps) {
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }
            }
        }
        sheetBitmaps = null;
        Bitmap bitmap;
        try {
            // Pages are drawn only when the stored image count equals the template's page count,
            // so a partial set shows no images.
            if (sheetImages.size() > 0 &&
                    sheetImages.size() == sheetTemplate.getPageLayouts().length) {
                AnswerFormatter.sortSheetImages(sheetImages);
                sheetBitmaps = new ArrayList<>();
                sheetDimensions = new ArrayList<>();
                for (SheetImageModel sheetImageModel : sheetImages) {
                    String imagePath = sheetImageModel.getImagePath();
                    bitmap = BitmapFactory.decodeFile(sheetImageModel.getImagePath());
                    // A file that cannot be decoded, or a record without a dimension, throws here.
                    // Control jumps to the catch, so the image area stays hidden.
                    if(bitmap == null) throw new Exception("Image Missing");
                    sheetBitmaps.add(bitmap) ;
                    SheetDimension dimension = sheetImageModel.getSheetDimension();
                    if(dimension == null) {
                        throw new Exception("Image Missing");
                    }
                    sheetDimensions.add(dimension);
                }
                layoutImages.setVisibility(View.VISIBLE);
                SheetRenderer sheetRenderer = new SheetRenderer();
                for (int i = 0; i < sheetBitmaps.size(); i++) {
                    // Each page is rendered from its bitmap with the template, the result, that
                    // page's dimension and the stored page index, and the rendered output is shown
                    // instead of the raw photo.
                    Bitmap outputBitmap = sheetRenderer.renderPage(sheetBitmaps.get(i), sheetTemplate, resultItem, sheetDimensions.get(i), rollNo, sheetImages.get(i).getPageIndex());
                    ImageView imageView = new ImageView(context);

                    imageView.setAdjustViewBounds(true);
                    layoutImages.addView(imageView);
                    imageView.setImageBitmap(outputBitmap);
                }
            }
        } catch (Exception e) {
            // Any failure leaves sheetBitmaps null, so the edit screen receives no images. The
            // text report above is still shown.
            e.printStackTrace();
            sheetBitmaps = null;
        }



        // The answer analysis is rebuilt last, from the same result item used for the table.
        populateAnswerAnalysis(resultItem, sheetTemplate, answerAnalysisLayout);

    }

    /**
     * Asks how to send the report. The include-rank box starts from the saved include_rank
     * preference. The CC switch shows the signed-in user's email while on, or keeps that line
     * hidden when no user is signed in.
     */
    public final void confirmToSendReportToStudent(String studentName, String emailId, String phoneNo) {
        final Dialog dialog = new Dialog(this.context, R.style.Dialog);
        dialog.setTitle(R.string.send_report_to_student);
        dialog.setContentView(R.layout.dialog_send_result_to_student);
        TextView sendToCCView = ((TextView) dialog.findViewById(R.id.textView_ccEmailId_dialog));
        Switch switchSendToCC = ((Switch) dialog.findViewById(R.id.switch_ccEmail_dialog));
        CheckBox checkBoxIncludeRank = ((CheckBox) dialog.findViewById(R.id.checkBox_includeRank));
        TextView textViewEmailId = ((TextView) dialog.findViewById(R.id.textView_studentEmailId_dialog));
        checkBoxIncludeRank.setChecked(preferences.getBoolean("include_rank", false));
        UserInfo user = FirebaseAuth.getInstance().getCurrentUser();


        switchSendToCC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked && user != null) {
                    sendToCCView.setVisibility(View.VISIBLE);
                    sendToCCView.setText(user.getEmail());
                }else {
                    sendToCCView.setVisibility(View.GONE);
                }
            }
        });
        textViewEmailId.setText(getString(R.string.email_id) + " : " + emailId);

        dialog.findViewById(R.id.button_publish_studentResult_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The include-rank choice is saved with commit before sending, so the next dialog
                // opens with the same setting.
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("include_rank", checkBoxIncludeRank.isChecked());
                preferencesEditor.commit();
                // The offset is passed as 0, and the two choices are read from the controls when
                // Send is pressed.
                sendReportToStudent(checkBoxIncludeRank.isChecked(),switchSendToCC.isChecked(), 0L);
                dialog.dismiss();
                FirebaseAnalytics.getInstance(context).logEvent("reportPublishIndividual", null);
            }
        });

        dialog.findViewById(R.id.button_cancel_studentPublish_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Builds a publish request for the current roll number only, as the signed-in user. If it
     * carries no publish metadata, an alert asks for the student's email and nothing is sent.
     */
    public final void sendReportToStudent(boolean includeRank, boolean ccEmail, Long metaOffsetInMs) {
        UserInfo user = FirebaseAuth.getInstance().getCurrentUser();
        PublishRequest publishRequest = PublishRequestFactory.create(context, examId, includeRank, ccEmail, metaOffsetInMs, user.getEmail(),user.getDisplayName(),
                rollNoList.get(selectedIndex).getRollNo());

        if (publishRequest.publishMetaDataDtos.size() == 0) {
            String message;
            message = getString(R.string.add_student_email_id_to_publish);
            AppUtils.showAlertDialog(context, null, 0, message, R.string.btn_close, 0, false);
            return;
        }

        PostPublishReport postPublishReport = new PostPublishReport(publishRequest, context,
                new AsyncResultCallback() {
                    @Override
                    public void onResult(boolean success, int code, Object response) {
                        // The callback always dismisses the dialog shown before the request. On
                        // success the roll numbers in rollSet are marked as published, the exam is
                        // marked as published with the returned cloud id, and a toast confirms it.
                        progressDialog.dismiss();
                        if (success) {
                            PublishResponse publishResponse = (PublishResponse) response;
                            ResultRepository.getInstance(context).markResultAsPublished(examId, publishResponse.rollSet);
                            TemplateRepository.getInstance(context).markExamAsPublished(examId, publishResponse.cloudId);


                            AppUtils.showToast(context, R.string.toast_report_sent, R.drawable.ic_tick_white, R.drawable.toast_blue);

                            FirebaseAnalytics.getInstance(context).logEvent("WebPublishIndividualSuccess", null);
                        } else {
                            AppUtils.showToast(context, R.string.toast_report_send_error, R.drawable.ic_error, R.drawable.toast_red);

                            FirebaseAnalytics.getInstance(context).logEvent("WebPublishIndividualFail", null);
                        }
                    }
                });

        // The progress dialog must exist before the request starts, because the callback dismisses
        // it unconditionally.
        showProgressDialog(true);
        postPublishReport.fetchAuthToken();

    }
    /**
     * Only true does anything: it creates and shows a cancelable dialog. A false value neither
     * hides nor dismisses one.
     */
    public final void showProgressDialog(boolean visible) {

        if (visible) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_sending_report));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

    }

    /**
     * Clears the container, then inflates one listview_answer_analysis_item row per analysis item
     * and fills its question, marks, correct-answer and attempted fields. If the inflater service
     * is unavailable, the container is left empty.
     */
    public final void populateAnswerAnalysis(ResultItem2 resultItem, SheetTemplate2 sheetTemplate, LinearLayout answerAnalysisLayout) {
        answerAnalysisLayout.removeAllViews();
        ArrayList<AnswerAnalysisItem> answerAnalysisItemList = prepareAnswerAnalysisList(resultItem, sheetTemplate);
        LayoutInflater li = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (li != null) {
            // one row per answered question
            for (AnswerAnalysisItem attr : answerAnalysisItemList) {
                LinearLayout layout = (LinearLayout) li.inflate(R.layout.listview_answer_analysis_item, null);
                TextView textQue = (TextView) layout.findViewById(R.id.textView_queNo);
                TextView textMarks = (TextView) layout.findViewById(R.id.textView_marks);
                TextView textCorrectAns = (TextView) layout.findViewById(R.id.textView_correctAns);
                TextView textAttempted = (TextView) layout.findViewById(R.id.textView_attempted);

                textQue.setText(attr.getQuestionNo());
                textMarks.setText(attr.getMarks());
                textCorrectAns.setText(attr.getCorrectAnswer());
                textAttempted.setText(attr.getAttempted());

                // add the component to the layout
                answerAnalysisLayout.addView(layout);
            }
        }

    }

}
