/*
 * Shows one student's exam report at a time and lets the user step through a list of roll numbers,
 * delete a result, edit it on another screen or publish it to the student. onCreate loads the exam
 * template and the roll-number list, wires the navigation buttons and may start a sheet-image
 * download. onResume registers the broadcast receiver and builds the report, and onPause
 * unregisters it. selectedPosition indexes rollNoList and is the shared state every action reads:
 * populateReport rebuilds the info rows, marks table, annotated sheet images and answer analysis
 * for that entry. Edits come back through onActivityResult with request code 5, and each
 * UPDATE_SHEET_IMAGE broadcast rebuilds the report.
 */
package com.alveto.omrevaluator.exams;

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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.DownloadSheetImageService;
import com.alveto.omrevaluator.clients.SyncClients.Models.PublishRequest;
import com.alveto.omrevaluator.clients.SyncClients.Models.PublishResponse;
import com.alveto.omrevaluator.clients.SyncClients.Models.ReportAction;
import com.alveto.omrevaluator.clients.SyncClients.PostPublishReport;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.SheetImageModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.models.RollNoListDataModel;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerSheetOverlay;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.alveto.omrevaluator.templateui.scanner.SheetDimension;
import com.alveto.omrevaluator.templateui.scansheet.EditResultActivity;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.AnswerAnalysisItem;
import unnamed.AnswerCodec;
import unnamed.AnalyticsLogger;
import unnamed.BaseActivity;
import unnamed.BitmapScaler;
import unnamed.DialogHelper;
import unnamed.PendingEditCache;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.Gson;
import unnamed.OmrEvaluatorUtils;
import unnamed.PublishRequestFactory;
import unnamed.ResultCalculator;
import unnamed.ResultCallback;

public class StudentReportActivity extends BaseActivity {

    /**
     * Self reference used inside the anonymous listeners and callbacks below, where "this" would
     * mean the listener object.
     */
    public StudentReportActivity context = this;
    public TextView reportNoView;
    public SharedPreferences preferences;
    public ProgressDialog progressDialog;
    public FirebaseAnalytics analytics;
    public ArrayList<RollNoListDataModel> rollNoList;
    /**
     * Index into rollNoList of the report on screen. It starts from the SELECTED_POSITION extra,
     * and getCurrentRollNoModel wraps it to 0 when it runs past the end of the list.
     */
    public int selectedPosition = 0;
    public TemplateParams2 templateParams;
    public ImageButton nextButton;
    public ImageButton previousButton;
    public ResultRepository resultRepository;
    public String deviceId;
    public ExamId examId;
    /**
     * Decoded page images of the current student's sheets, in page order. Before new images load,
     * the old bitmaps are recycled and the field is set to null, and it stays null when no full
     * set of images could be loaded. editResult checks it before caching anything.
     */
    public ArrayList<Bitmap> sheetBitmaps;
    /**
     * Sheet dimensions parallel to sheetBitmaps, one per page at the same index. It is not reset
     * when loading fails, so read it only while sheetBitmaps is non-null.
     */
    public ArrayList<SheetDimension> sheetDimensions;
    public LabelProfile labelProfile;
    public LinearLayout reportLayout;
    public SheetTemplate2 sheetTemplate;
    /**
     * Set after a result is edited. Ranks come with rollNoList and are not recomputed here, so
     * once marks may have changed getRank2 returns -1 and the rank row is dropped from the report.
     */
    public boolean rankHidden = false;
    /**
     * Cancelled by the navigation buttons before they move to another report, whenever it holds a
     * toast.
     */
    public Toast toast;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause. Each time it
     * receives a broadcast it rebuilds the whole report.
     */
    public BroadcastReceiver updateReceiver;
    /**
     * Template record loaded once in onCreate. Its cloud-sync and image-sync flags decide whether
     * deletes and roll changes are queued as pending cloud actions and whether sheet images are
     * downloaded.
     */
    public TemplateDataJsonModel templateJson;

    /**
     * Builds one marks-table cell: at least 90dp wide, text centred vertically, 8dp of horizontal
     * padding and a white background. The 1dp margins set in populateReport leave small gaps
     * between these cells.
     */
    private TextView createCell() {
        TextView textView = new TextView(this);
        textView.setMinWidth(OmrEvaluatorUtils.dpToPx(90, context));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setPadding(OmrEvaluatorUtils.dpToPx(8, context), 0, OmrEvaluatorUtils.dpToPx(8, context), 0);
        textView.setTextAppearance(R.style.TextView_Label_12);
        textView.setBackgroundColor(getResources().getColor(R.color.colorWhite, null));
        return textView;
    }

    /**
     * Asks the repository for each roll number in turn and returns true at the first stored
     * result. An empty list returns false. populateReport uses this to tell apart one missing
     * result from a list with no results at all.
     */
    private boolean hasAnyStoredResult() {
        for (RollNoListDataModel model : rollNoList) {
            if (resultRepository.getResult(examId, model.getRollNo()) != null)
                return true;
        }
        return false;
    }

    /**
     * Only creates the receiver. Registration happens in onResume, which has to run after this so
     * updateReceiver is not null.
     */
    private void registerUpdateReceiver() {
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                populateReport();
            }
        };
    }

    /**
     * The callback given to the dialog runs deleteCurrentResult. Nothing is removed until that
     * callback fires.
     */
    public final void confirmDelete() {
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                deleteCurrentResult();
            }
        };
        DialogHelper.showDialog(context, actionCallback, R.string.delete_report, R.string.msg_want_to_delete_student_report, R.string.yes, R.string.no, 0, R.drawable.icon_alerttriangle);
    }

    /**
     * Three checks run in this order before the publish dialog opens, and each failure shows its
     * own message and stops: the template must have an answer key for exam set index 0, the
     * current student must have an email of at least five characters, and the exam must have cloud
     * sync on.
     */
    private void publishReportToStudent() {
        TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
        ArrayList answerOptionKeySet = ResultCalculator.getAnswerKeyOptions(templateDataJsonModel.getSheetTemplate(), 0);

        if (answerOptionKeySet == null || answerOptionKeySet.size() <= 0) {

            OmrEvaluatorUtils.showResToast(context, R.string.msg_set_answer_key, R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        StudentDataModel studentDataModel = ClassRepository.getInstance(context).getStudent(rollNoList.get(selectedPosition).getRollNo(), examId.getClassName());

        if (studentDataModel == null || studentDataModel.getEmailId() == null || studentDataModel.getEmailId().length() < 5) {
            OmrEvaluatorUtils.showResToast(context, R.string.add_student_email_id, R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        if (!templateDataJsonModel.isCloudSyncOn()) {
            DialogHelper.showDialog(context, null, 0, R.string.msg_sync_exam_to_cloud, R.string.close, 0, 0, 0);
            return;
        }
        showPublishDialog(studentDataModel.getStudentName(), studentDataModel.getEmailId(), studentDataModel.getPhoneNo());
    }

    /**
     * Rebuilds every part of the report for the entry at selectedPosition, reading the stored
     * result and the template each time. It must run after setupNextButton and
     * setupPreviousButton, because updateNavigation uses both buttons.
     */
    private void populateReport() {
        // Runs before the result lookup, so the buttons and the "n/total" counter reflect the
        // position even when the lookup below moves on to another entry.
        updateNavigation();
        RollNoListDataModel rollNoListDataModel = getCurrentRollNoModel();
        int rollNo = rollNoListDataModel.getRollNo();
        ResultDataJsonModel resultDataJSON = resultRepository.getResult(examId, rollNo);
        // A missing result skips ahead instead of showing an empty report. The activity closes
        // when no roll in the list has a result. Otherwise the position moves forward and the
        // method calls itself, and getCurrentRollNoModel wraps past the end. Example: rolls [3, 7,
        // 9] at position 2 with nothing stored for 9: position becomes 3, wraps to 0, and roll 3
        // is shown if it has a result.
        if (resultDataJSON == null) {
            AnalyticsLogger.logEvent(analytics, "SRA_RESULT_NULL", deviceId);
            if (!hasAnyStoredResult()) {
                finish();
                return;
            }
            selectedPosition++;
            populateReport();
            return;
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(labelProfile.getRollNoString() + " : " + rollNo);
        }

        StudentDataModel student = ClassRepository.getInstance(context).getStudent(rollNo, examId.getClassName());
        ResultItem resultItem = resultDataJSON.getResultItem(sheetTemplate);
        // Per-subject and per-section figures are arrays indexed [subject][section], in the same
        // order as templateParams.getSubjects() and each subject's sections. The table loops below
        // depend on that alignment.
        double[] marksForEachSubject = resultItem.getMarksForEachSubject();
        double[][] marksInSectionList = ResultCalculator.getMarksPerSection(resultItem, sheetTemplate);
        int[][] correctInSubSection = ResultCalculator.getCorrectCounts(resultItem, sheetTemplate);
        int[][] inCorrectInSubSection = ResultCalculator.getIncorrectCounts(resultItem, sheetTemplate);
        int[] correctInSectionList = ResultCalculator.sumIntRows(correctInSubSection);
        int[] inCorrectInSectionList = ResultCalculator.sumIntRows(inCorrectInSubSection);
        double[][] maxMarksForEachSectionList = ResultCalculator.getMaxMarksPerSection(sheetTemplate);
        double[][] percentageList = ResultCalculator.toSectionPercentages(marksInSectionList, maxMarksForEachSectionList);
        double[] maxMarksForEachSubject = ResultCalculator.sumDoubleRows(maxMarksForEachSectionList);
        double[] percentageListForEachSubject = ResultCalculator.toPercentages(marksForEachSubject, maxMarksForEachSubject);

        double totalMarks = resultItem.getTotalMarks();
        // Overall percentage is total marks over the sum of every subject's maximum. Example:
        // subject maximums of 40 and 60 give 100, so 72 marks shows as 72%.
        double totalPercentage = 100 * totalMarks / ResultCalculator.sumDoubles(maxMarksForEachSubject);

        String grade = null;
        if (sheetTemplate.getGradeLevels() != null) {
            grade = ResultCalculator.findGrade(totalMarks, sheetTemplate.getGradeLevels());
        }
        String rank = "";
        // A rank appears only when getRank2 is positive. A hidden rank (-1) or a stored rank of 0
        // leaves the string empty, and the info loop then skips that row.
        if (getRank2() > 0) {
            rank = rollNoListDataModel.getRank() + "";
        }

        if (grade == null) {
            grade = "";
        }

        String classText = examId.getClassName();
        String studentName = student != null ? student.getStudentName() : "---";
        String examNameText = examId.getExamName();
        // With a single exam set the label is empty and its row is skipped. Otherwise the set
        // number is one-based and clamped at 0, so set 2 reads getExamSetLabels()[1] and set 0
        // also reads index 0.
        String examSetText = templateParams.getExamSets() - 1 == 0 ? "" : sheetTemplate.getLabelProfile().getExamSetLabels()[resultItem.getExamSet() - 1 < 0 ? 0 : resultItem.getExamSet() - 1];
        LinearLayout infoLayout = findViewById(R.id.layout_report_info);
        infoLayout.removeAllViews();
        // labels and values are paired by index. Their order (name, class, exam name, set, grade,
        // rank) sets the row order on screen.
        String[] labels = {labelProfile.getNameString(), labelProfile.getClassString(), labelProfile.getExamNameString(), labelProfile.getExamSetString(),
                labelProfile.getGradeString(), labelProfile.getRankString()};
        String[] values = {studentName, classText, examNameText, examSetText, grade, rank};
        for (int i = 0; i < labels.length; i++) {
            // Rows whose value is empty are left out. That is why a null grade becomes "" above
            // and an unset rank stays "".
            if (!values[i].isEmpty()) {
                LinearLayout linearLayout = new LinearLayout(this);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView labelText = new TextView(this);
                labelText.setText(labels[i]);
                // Zero width with weights 1 and 2 splits each row so the label takes one third and
                // the value two thirds of the width.
                labelText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
                labelText.setPadding(OmrEvaluatorUtils.dpToPx(8, context), OmrEvaluatorUtils.dpToPx(6, context), OmrEvaluatorUtils.dpToPx(8, context), OmrEvaluatorUtils.dpToPx(6, context));

                TextView valueText = new TextView(this);
                valueText.setText(values[i]);
                valueText.setPadding(OmrEvaluatorUtils.dpToPx(8, context), OmrEvaluatorUtils.dpToPx(6, context), OmrEvaluatorUtils.dpToPx(8, context), OmrEvaluatorUtils.dpToPx(6, context));
                valueText.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.0f));

                linearLayout.addView(labelText);
                linearLayout.addView(valueText);
                infoLayout.addView(linearLayout);
            }
        }
        // marks in section table
        TableLayout marksInSection = (TableLayout) findViewById(R.id.table_studentMarks);

        TextView labelSubjectText = findViewById(R.id.textView_labelSubject);
        labelSubjectText.setText(labelProfile.getSubjectString());
        TextView labelMarksText = findViewById(R.id.textView_labelMarks);
        labelMarksText.setText(labelProfile.getMarksString());
        TextView labelPercentageText = findViewById(R.id.textView_labelPercentage);
        labelPercentageText.setText(labelProfile.getPercentageString());
        TextView labelCorrectText = findViewById(R.id.textView_labelCorrectAns);
        labelCorrectText.setText(labelProfile.getCorrectAnswerString());
        TextView labelInCorrectText = findViewById(R.id.textView_labelInCorrectAns);
        labelInCorrectText.setText(labelProfile.getIncorrectAnswerString());

        // Keeps child 0, the header row whose labels are set above, and removes every data row
        // left over from the previous report. The table needs at least that header row.
        marksInSection.removeViews(1, marksInSection.getChildCount() - 1);
        TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, OmrEvaluatorUtils.dpToPx(32, context));
        int margin = OmrEvaluatorUtils.dpToPx(1, context);

        params.setMargins(margin, margin, margin, margin);
        // For each subject there is one bold summary row, followed by one plain row per section
        // with the same five columns: name, marks, percentage, correct and incorrect.
        for (int i = 0; i < marksForEachSubject.length; i++) {
            // Add Subject Heading
            TableRow subjectRow = new TableRow(context);

            TextView subjectTitle = createCell();
            subjectTitle.setTypeface(null, Typeface.BOLD);
            subjectTitle.setText(templateParams.getSubjects()[i].getSubName());

            TextView subjectMarks = createCell();
            subjectMarks.setTypeface(null, Typeface.BOLD);
            subjectMarks.setText(ResultCalculator.roundToThousandths(marksForEachSubject[i]) + "");

            subjectRow.addView(subjectTitle, params);
            subjectRow.addView(subjectMarks, params);

            TextView subjectPercentage = createCell();
            subjectPercentage.setTypeface(null, Typeface.BOLD);
            subjectPercentage.setText(ResultCalculator.roundToThousandths(percentageListForEachSubject[i]) + "%");
            subjectRow.addView(subjectPercentage, params);

            TextView subjectCorrect = createCell();
            subjectCorrect.setTypeface(null, Typeface.BOLD);
            subjectCorrect.setText(correctInSectionList[i] + "");
            subjectRow.addView(subjectCorrect, params);

            TextView subjectInCorrect = createCell();
            subjectInCorrect.setTypeface(null, Typeface.BOLD);
            subjectInCorrect.setText(inCorrectInSectionList[i] + "");
            subjectRow.addView(subjectInCorrect, params);

            marksInSection.addView(subjectRow);

            // The number of section rows comes from marksInSectionList[i], and each section name
            // is looked up at the same [i][j] in the template's subjects.
            for (int j = 0; j < marksInSectionList[i].length; j++) {
                // Add Section Row
                TableRow row = new TableRow(context);
                TextView cellSectionTitle = createCell();
                cellSectionTitle.setText(templateParams.getSubjects()[i].getSections()[j].getName());

                TextView cellSectionMarks = createCell();

                cellSectionMarks.setText(ResultCalculator.roundToThousandths(marksInSectionList[i][j]) + "");
                TextView cellSectionPercent = createCell();
                cellSectionPercent.setText(ResultCalculator.roundToThousandths(percentageList[i][j]) + "%");
                TextView cellSectionCorrect = createCell();
                cellSectionCorrect.setText(correctInSubSection[i][j] + "");
                TextView cellSectionInCorrect = createCell();
                cellSectionInCorrect.setText(inCorrectInSubSection[i][j] + "");

                row.addView(cellSectionTitle, params);
                row.addView(cellSectionMarks, params);
                row.addView(cellSectionPercent, params);
                row.addView(cellSectionCorrect, params);
                row.addView(cellSectionInCorrect, params);

                marksInSection.addView(row);
            }
        }

        // The last row holds the overall totals. Correct and incorrect counts are summed across
        // subjects, and the marks cell shows resultItem's total marks, not a sum of the cells
        // above.
        TableRow cellTotal = new TableRow(context);

        TextView totalTitle = createCell();
        totalTitle.setTypeface(null, Typeface.BOLD);
        totalTitle.setText(labelProfile.getTotalMarksString());

        TextView totalMarksCell = createCell();
        totalMarksCell.setTypeface(null, Typeface.BOLD);
        totalMarksCell.setText(ResultCalculator.roundToThousandths(totalMarks) + "");

        TextView subjectPercentage = createCell();
        subjectPercentage.setTypeface(null, Typeface.BOLD);
        subjectPercentage.setText(ResultCalculator.roundToThousandths(totalPercentage) + "%");

        TextView totalCorrect = createCell();
        totalCorrect.setTypeface(null, Typeface.BOLD);
        totalCorrect.setText(ResultCalculator.sumInts(correctInSectionList) + "");

        TextView totalInCorrect = createCell();
        totalInCorrect.setTypeface(null, Typeface.BOLD);
        totalInCorrect.setText(ResultCalculator.sumInts(inCorrectInSectionList) + "");

        cellTotal.addView(totalTitle, params);
        cellTotal.addView(totalMarksCell, params);
        cellTotal.addView(subjectPercentage, params);
        cellTotal.addView(totalCorrect, params);
        cellTotal.addView(totalInCorrect, params);
        marksInSection.addView(cellTotal);
        // answer analysis list table

        LinearLayout answerAnalysisList = findViewById(R.id.layout_answerAnalysis);
        TextView labelQueText = findViewById(R.id.textView_labelQno);
        labelQueText.setText(labelProfile.getQueNoString());
        TextView labelCorText = findViewById(R.id.textView_labelCorrect);
        labelCorText.setText(labelProfile.getCorrectString());
        TextView labelAttemptedText = findViewById(R.id.textView_labelAttempted);
        labelAttemptedText.setText(labelProfile.getAttemptedString());
        TextView labelMarksQueText = findViewById(R.id.textView_labelMarksInQue);
        labelMarksQueText.setText(labelProfile.getMarksString());
        LinearLayout imagesLaout = (LinearLayout) findViewById(R.id.layout_images);

        // Stored sheet images for this roll. They are shown only when their count equals the
        // template's page count.
        ArrayList<SheetImageModel> sheetImageModelList = resultRepository.getSheetImages(examId, rollNo);
        imagesLaout.removeAllViews();
        imagesLaout.setVisibility(View.GONE);

        // Recycles the previous student's page bitmaps before loading new ones, so only one set of
        // full-size sheets stays in memory.
        if (sheetBitmaps != null && sheetBitmaps.size() > 0) {
            for (Bitmap bitmap : sheetBitmaps) {
                if (bitmap != null && !bitmap.isRecycled())
                    bitmap.recycle();
            }
        }
        sheetBitmaps = null;
        try {
            // Loading is all or nothing. The pages are sorted by page index so that bitmaps,
            // dimensions and page layouts share one index. A file that will not decode or a
            // missing dimension throws, the catch clears sheetBitmaps, and the image area stays
            // hidden.
            if (sheetImageModelList.size() > 0 && sheetImageModelList.size() == sheetTemplate.getPageLayouts().length) {
                AnswerCodec.sortByPageIndex(sheetImageModelList);
                sheetBitmaps = new ArrayList<>();
                sheetDimensions = new ArrayList<>();
                for (SheetImageModel sheetImageModel : sheetImageModelList) {
                    String imagePath = sheetImageModel.getImagePath();
                    Bitmap sheetBitmap = BitmapFactory.decodeFile(sheetImageModel.getImagePath());
                    if (sheetBitmap == null) {
                        throw new Exception("Image Missing");
                    }
                    sheetBitmaps.add(sheetBitmap);
                    SheetDimension sheetDimension = sheetImageModel.getSheetDimension();
                    if (sheetDimension == null) {
                        throw new Exception("Image Missing");
                    }
                    sheetDimensions.add(sheetDimension);
                }
                // The image area becomes visible only after every page has decoded and has a
                // dimension.
                imagesLaout.setVisibility(View.VISIBLE);
                AnswerSheetOverlay answerSheetOverlay = new AnswerSheetOverlay();
                for (int i = 0; i < sheetBitmaps.size(); i++) {
                    // Draws this result onto page i using that page's stored dimension and page
                    // index, and shows the returned bitmap in a new ImageView that keeps its
                    // aspect ratio.
                    Bitmap overlayBitmap = answerSheetOverlay.annotateSheet(sheetBitmaps.get(i), sheetTemplate, resultItem, sheetDimensions.get(i), rollNo, sheetImageModelList.get(i).getPageIndex());
                    ImageView imageView = new ImageView(context);
                    imageView.setAdjustViewBounds(true);
                    imagesLaout.addView(imageView);

                    imageView.setImageBitmap(overlayBitmap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            sheetBitmaps = null;
        }

        // Runs after the image step, whether or not the images loaded, so the answer list is
        // always rebuilt.
        populateAnswerAnalysis(resultItem, sheetTemplate, answerAnalysisList);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Clears the list, then inflates one row layout for each item from buildAnswerAnalysis and
     * fills in question number, marks, correct answer and attempted answer. If no inflater service
     * is returned, the list is left empty.
     */
    public final void populateAnswerAnalysis(ResultItem resultItem, SheetTemplate2 sheetTemplate, LinearLayout answerAnalysisList) {
        answerAnalysisList.removeAllViews();
        ArrayList<AnswerAnalysisItem> answerAnalysisItems = buildAnswerAnalysis(resultItem, sheetTemplate);
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (vi == null) {
            return;
        }
        for (AnswerAnalysisItem analysisItem : answerAnalysisItems) {
            LinearLayout answerAnalysisView = (LinearLayout) vi.inflate(
                    R.layout.listview_answer_analysis_item, null);
            TextView queNo = answerAnalysisView.findViewById(R.id.textView_queNo);
            TextView marks = answerAnalysisView.findViewById(R.id.textView_marks);
            TextView correctAnswer = answerAnalysisView.findViewById(R.id.textView_correctAns);
            TextView attempted = answerAnalysisView.findViewById(R.id.textView_attempted);

            queNo.setText(analysisItem.getQuestionNo());
            marks.setText(analysisItem.getMarks());
            correctAnswer.setText(analysisItem.getCorrectAnswer());
            attempted.setText(analysisItem.getAttempted());

            answerAnalysisList.addView(answerAnalysisView);
        }

    }

    /**
     * When cloud sync is on, a pending action for this roll is queued before the local delete, so
     * the cloud side can be updated later. The result and its sheet images are deleted separately.
     * The list changes only if both deletes report success, and otherwise an error toast is shown
     * and nothing moves.
     */
    public final void deleteCurrentResult() {
        int rollNo = rollNoList.get(selectedPosition).getRollNo();
        if (templateJson.isCloudSyncOn()) {
            ArrayList<ReportAction> reportActions = new ArrayList<>();
            reportActions.add(new ReportAction(templateJson.getCloudId(), rollNo, true));
            OmrEvaluatorUtils.updateReportPendingActions(context, reportActions);
        }
        boolean success = ResultRepository.getInstance(context).deleteStudentResult(examId, rollNo);
        boolean imageSuccess = ResultRepository.getInstance(context).deleteSheetImages(examId, rollNo);
        if (success && imageSuccess) {
            // After removing the entry, the activity closes if the list is empty. Otherwise the
            // position is clamped to the new last index. Example: three entries with position 2
            // deleted leaves two entries, so the position becomes 1 and that report is shown.
            rollNoList.remove(selectedPosition);
            if (rollNoList.size() < 1) {
                context.finish();
            } else {
                if (rollNoList.size() - 1 < selectedPosition)
                    selectedPosition = rollNoList.size() - 1;

                OmrEvaluatorUtils.showResToast(context, R.string.result_deleted, R.drawable.ic_tick_white, R.drawable.toast_blue);
                populateReport();
            }
        } else {
            OmrEvaluatorUtils.showResToast(context, R.string.result_not_deleted, R.drawable.ic_error, R.drawable.toast_red);
        }
    }

    /**
     * Does nothing unless the exam has both cloud sync and image sync on. Otherwise it starts the
     * download service for this exam and roll, and the report is rebuilt when an
     * UPDATE_SHEET_IMAGE broadcast arrives.
     */
    public final void downloadSheetImages(ExamId examId, int rollNo) {
        if (!templateJson.isCloudSyncOn() || !templateJson.isSyncImages())
            return;
        DownloadSheetImageService.startDownload(context, examId, rollNo);
    }

    /**
     * Builds one row per answer value in stored order, with the marked answer, marks rounded to
     * thousandths and the correct option. The correct option uses the answer key for the result's
     * own exam set, looked up at the same index i, so the key list must line up with the answer
     * values. With no key, the correct column stays empty.
     */
    public final ArrayList<AnswerAnalysisItem> buildAnswerAnalysis(ResultItem resultItem, SheetTemplate2 sheetTemplate) {
        ArrayList<AnswerAnalysisItem> answerAnalysisItems = new ArrayList<>();

        for (int i = 0; i < resultItem.getAnswerValue2s().size(); i++) {
            AnswerValue answerValue = (AnswerValue) resultItem.getAnswerValue2s().get(i);
            String queNo = answerValue.getQuestionNumber() + "";
            String marked = AnswerCodec.answerValueToString(answerValue, sheetTemplate.getLabelProfile());
            String marks = ResultCalculator.roundToThousandths(answerValue.getMarksForAnswer()) + "";
            // handle answer key null
            String correct = "";
            ArrayList answerKeyList = ResultCalculator.getAnswerKeyOptions(sheetTemplate, resultItem.getExamSet());
            if (answerKeyList != null && answerKeyList.size() > 0) {
                correct = AnswerCodec.answerKeyToString((AnswerOptionKey) answerKeyList.get(i), sheetTemplate.getLabelProfile());

            }
            answerAnalysisItems.add(new AnswerAnalysisItem(queNo, marked, correct, marks));
        }
        return answerAnalysisItems;
    }

    /**
     * Returns -1 after an edit has hidden ranks. Otherwise it returns the stored rank of the
     * current entry.
     */
    public final int getRank2() {
        if (rankHidden)
            return -1;
        else
            return rollNoList.get(selectedPosition).getRank();
    }

    /**
     * Wraps an out-of-range position back to the first entry. Example: with three entries,
     * position 3 becomes 0. This is what lets populateReport keep advancing past missing results.
     */
    public final RollNoListDataModel getCurrentRollNoModel() {
        if (selectedPosition > rollNoList.size() - 1)
            selectedPosition = 0;
        return (RollNoListDataModel) rollNoList.get(selectedPosition);
    }

    /**
     * Moves forward only when a later entry exists. The image download for the new roll is
     * requested before the report is rebuilt.
     */
    public final void setupNextButton() {
        nextButton = (ImageButton) findViewById(R.id.imageButton_nextResult);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toast != null)
                    toast.cancel();
                if (selectedPosition < rollNoList.size() - 1) {
                    selectedPosition++;
                    downloadSheetImages(examId, getCurrentRollNoModel().getRollNo());
                    populateReport();
                }
            }
        });
    }

    /**
     * Moves back only when the position is above 0. Like the next button, it requests images for
     * the new roll and then rebuilds the report.
     */
    public final void setupPreviousButton() {
        previousButton = (ImageButton) findViewById(R.id.imageButton_previousResult);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (toast != null)
                    toast.cancel();
                if (selectedPosition > 0) {
                    selectedPosition--;
                    downloadSheetImages(examId, getCurrentRollNoModel().getRollNo());
                    populateReport();
                }
            }
        });
    }

    /**
     * Reloads the template and result from the repositories instead of using the on-screen values,
     * and starts the edit screen with request code 5. onActivityResult matches that code to save
     * the changes.
     */
    public final void editResult() {
        int rollNo = ((RollNoListDataModel) rollNoList.get(selectedPosition)).getRollNo();
        Intent editIntent = new Intent(context, EditResultActivity.class);
        TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
        SheetTemplate2 sheetTemplate = templateDataJsonModel.getSheetTemplate();
        ResultDataJsonModel resultDataJsonModel = ResultRepository.getInstance(context).getResult(examId, rollNo);
        ResultItem resultItem = resultDataJsonModel.getResultItem(sheetTemplate);
        // Scaled copies of the loaded bitmaps are handed to the edit screen through
        // PendingEditCache, not the intent. The dimensions list is the same object, not a copy.
        // Nothing is cached when no images are loaded.
        if (sheetBitmaps != null && sheetBitmaps.size() > 0) {
            PendingEditCache.cachedBitmapBytes = new ArrayList<byte[]>();
            for (Bitmap bmp : sheetBitmaps)
                PendingEditCache.cachedBitmapBytes.add(BitmapScaler.scale(bmp));

            PendingEditCache.cachedAnswerValues = sheetDimensions;
        }
        editIntent.putExtra("ROLL_NUMBER", rollNo);
        editIntent.putExtra("RESULT_ITEM", resultItem);
        editIntent.putExtra("EXAM_ID", examId);
        context.startActivityForResult(editIntent, 5);
    }

    /**
     * Expects a signed-in user, because the current user's email and display name are read with no
     * null check. The factory builds a request for the current roll only. An empty metadata list
     * means no student email was found, so a dialog is shown and nothing is sent.
     */
    public final void publishReport(boolean shouldIncludeRank, boolean shouldCcToEmail, Long scheduledTime) {
        FirebaseUser fbUser = FirebaseAuth.getInstance().getCurrentUser();
        PublishRequest publishRequest = PublishRequestFactory.create(context, examId, shouldIncludeRank, shouldCcToEmail, scheduledTime, fbUser.getEmail(), fbUser.getDisplayName(), rollNoList.get(selectedPosition).getRollNo());

        if (publishRequest.publishMetaDataDtos.size() == 0) {
            DialogHelper.showDialog(context, null, 0, R.string.msg_add_student_email_id_to_publish, R.string.close, 0, 0, 0);
            return;
        }
        // When publishing succeeds, the rolls in the response's rollSet are marked as published
        // and the exam is marked published under the returned cloud id. Both outcomes dismiss the
        // progress dialog, show a toast and log an analytics event.
        PostPublishReport postPublishReport = new PostPublishReport(publishRequest, context, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object object) {
                progressDialog.dismiss();
                if (success) {
                    PublishResponse publishResponse = (PublishResponse) object;
                    ResultRepository.getInstance(context).markResultAsPublished(examId, publishResponse.rollSet);
                    TemplateRepository.getInstance(context).markExamAsPublished(examId, publishResponse.cloudId);
                    OmrEvaluatorUtils.showResToast(context, R.string.report_sent, R.drawable.ic_tick_white, R.drawable.toast_blue);
                    FirebaseAnalytics.getInstance(context).logEvent("WebPublishIndividualSuccess", null);
                } else {
                    OmrEvaluatorUtils.showResToast(context, R.string.report_send_error, R.drawable.ic_error, R.drawable.toast_red);
                    FirebaseAnalytics.getInstance(context).logEvent("WebPublishIndividualFail", null);
                }
            }
        });
        // The progress dialog is created before publish() runs, so the callback's dismiss always
        // has a dialog to close.
        showProgressDialog(true);
        postPublishReport.publish();
    }

    /**
     * Both buttons are re-enabled first and then disabled at the ends of the list, so a
     * single-entry list has both disabled. The counter shows the position counted from one: index
     * 1 of 5 shows 2/5 after the report label.
     */
    public final void updateNavigation() {
        nextButton.setEnabled(true);
        previousButton.setEnabled(true);
        if (selectedPosition == 0) {
            previousButton.setEnabled(false);
        }
        if (selectedPosition == rollNoList.size() - 1) {
            nextButton.setEnabled(false);
        }
        reportNoView.setText(context.getString(R.string.report) + " " + (selectedPosition + 1) + "/" + rollNoList.size());
    }

    /**
     * Only a true argument creates and shows a new dialog. False does nothing. The dialog can be
     * cancelled by the user.
     */
    public final void showProgressDialog(boolean b) {
        if (b) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_sending_report));
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }

    /**
     * The include-rank checkbox starts from the saved "include_rank" preference. The CC switch
     * shows the signed-in user's email only while it is on. Publish saves the checkbox state
     * first, with a synchronous commit, then calls publishReport with the checkbox, the switch and
     * 0L.
     */
    public final void showPublishDialog(String studentName, String emailId, String phone) {
        MaterialAlertDialogBuilder dlgAlert = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_send_result_to_student, null);
        dlgAlert.setView(dialogView);
        dlgAlert.setTitle(R.string.send_report_to_student);
        TextView ccEmailText = dialogView.findViewById(R.id.textView_ccEmailId_dialog);
        SwitchCompat ccEmailSwitch = dialogView.findViewById(R.id.switch_ccEmail_dialog);
        CheckBox includeRankCheckBox = dialogView.findViewById(R.id.checkBox_includeRank);
        TextView studentEmailIdText = dialogView.findViewById(R.id.textView_studentEmailId_dialog);
        includeRankCheckBox.setChecked(preferences.getBoolean("include_rank", false));

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        ccEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b && user != null) {
                    ccEmailText.setVisibility(View.VISIBLE);
                    ccEmailText.setText(user.getEmail());
                } else {
                    ccEmailText.setVisibility(View.GONE);
                }
            }
        });

        studentEmailIdText.setText(context.getString(R.string.email_id) + " : " + emailId);

        dlgAlert.setPositiveButton(R.string.publish, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("include_rank", includeRankCheckBox.isChecked());
                editor.commit();

                publishReport(includeRankCheckBox.isChecked(), ccEmailSwitch.isChecked(), 0L);
                dialog.dismiss();
                FirebaseAnalytics.getInstance(context).logEvent("reportPublishIndividual", null);
            }
        });
        dlgAlert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlgAlert.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only the edit screen's request code 5. It returns early without changes if the
        // intent, its extras or the edited result item is missing.
        if (requestCode == 5) {
            // get result item
            if (data == null)
                return;
            int rollNo = rollNoList.get(selectedPosition).getRollNo();
            if (data.getExtras() == null)
                return;
            ResultItem resultItem = (ResultItem) data.getExtras().getSerializable("RESULT_ITEM");
            if (resultItem == null)
                return;
            // Bundle.getInt returns 0 when a key is absent, so a missing ROLL_NUMBER or EXAM_SET
            // reads as 0.
            int newRollNo = data.getExtras().getInt("ROLL_NUMBER");
            int newExamSet = data.getExtras().getInt("EXAM_SET");
            TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
            SheetTemplate2 sheetTemplate = templateDataJsonModel.getSheetTemplate();
            ResultDataJsonModel resultDataJson = ResultRepository.getInstance(context).getResult(examId, rollNo);

            ArrayList<SheetImageModel> sheetImageModels = ResultRepository.getInstance(context).getSheetImages(examId, rollNo);

            // A changed roll number moves the result. The stored record gets the new roll, the
            // edited answers and exam set, a null id and an unsynced flag. The old roll and any
            // result already at the new roll are deleted before the save, so only one record holds
            // the new roll.
            if (newRollNo != rollNo) {
                resultDataJson.setRollNo(newRollNo);
                ResultItem existingResultItem = resultDataJson.getResultItem(sheetTemplate);
                existingResultItem.setExamSet(newExamSet);
                existingResultItem.setAnswerValues(resultItem.getAnswerValue2s());
                resultDataJson.setResultItem(existingResultItem);
                resultDataJson.setId(null);
                resultDataJson.setSynced(false);

                ResultRepository.getInstance(context).deleteStudentResult(examId, rollNo);
                ResultRepository.getInstance(context).deleteStudentResult(examId, newRollNo);
                ResultRepository.getInstance(context).saveOrUpdateResultJsonAsNotSynced(resultDataJson);

                // With cloud sync on, a pending action is queued for the old roll number, the same
                // kind of action deleteCurrentResult queues.
                if (templateJson.isCloudSyncOn()) {
                    ArrayList<ReportAction> reportActions = new ArrayList<>();
                    reportActions.add(new ReportAction(templateJson.getCloudId(), rollNo, true));
                    OmrEvaluatorUtils.updateReportPendingActions(context, reportActions);
                }

                // Sheet images follow the result. Any images at the new roll are cleared, each
                // model that holds image data is saved again under the new roll with a null id,
                // and the old roll's models are then removed while their image data stays.
                if (sheetImageModels.size() > 0) {
                    ResultRepository.getInstance(context).deleteSheetImages(examId, newRollNo);
                    for (SheetImageModel sheetImageModel : sheetImageModels) {

                        if (sheetImageModel != null && sheetImageModel.getSheetImage() != null) {
                            sheetImageModel.setRollNo(newRollNo);
                            sheetImageModel.setId(null);
                            ResultRepository.getInstance(context).saveOrUpdateSheetImage(sheetImageModel);
                        }
                    }
                    ResultRepository.getInstance(context).deleteSheetModelKeepingImages(examId, rollNo);
                }
                // Updates the list entry in place, so the next populateReport looks up the new
                // roll number.
                rollNoList.get(selectedPosition).setRollNo(newRollNo);
            } else {
                // Same roll: only the exam set and answer values from the edited item replace the
                // stored ones. The record is then saved as unsynced.
                ResultItem existingResultItem = resultDataJson.getResultItem(sheetTemplate);
                existingResultItem.setExamSet(newExamSet);
                existingResultItem.setAnswerValues(resultItem.getAnswerValue2s());
                resultDataJson.setResultItem(existingResultItem);
                resultDataJson.setSynced(false);
                ResultRepository.getInstance(context).saveOrUpdateResultJsonAsNotSynced(resultDataJson);
            }
            // Both paths hide the rank, because the stored ranks predate this edit, and then
            // rebuild the report.
            rankHidden = true;
            FirebaseAnalytics.getInstance(context).logEvent("ResultEdit", null);
            populateReport();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_student_report);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        reportNoView = (TextView) findViewById(R.id.textView_reportNo);

        analytics = FirebaseAnalytics.getInstance(this);
        preferences = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        // Reads the starting position and exam id from the intent. A missing exam id or an empty
        // exam name closes the activity before anything else loads.
        selectedPosition = getIntent().getIntExtra("SELECTED_POSITION", 0);
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        if (examId == null || examId.getExamName().equals("")) {
            finish();
            return;
        }
        templateJson = TemplateRepository.getInstance(context).getTemplateJson(examId);
        sheetTemplate = templateJson.getSheetTemplate();
        labelProfile = sheetTemplate.getLabelProfile();
        resultRepository = ResultRepository.getInstance(context);
        templateParams = sheetTemplate.getTemplateParams();

        // The roll-number list arrives as the name of a stored file, not as the list itself. Its
        // bytes are read from the repository and parsed as JSON, and the TypeToken keeps the
        // element type RollNoListDataModel for Gson.
        String resultItemFile = getIntent().getStringExtra("ROLLNO_LIST_FILE_NAME");
        String rollNoFile = new String(resultRepository.getFile(resultItemFile).getFileData());

        Type type = new TypeToken<ArrayList<RollNoListDataModel>>() {
        }.getType();
        rollNoList = (ArrayList<RollNoListDataModel>) new Gson().fromJson(rollNoFile, type);

        reportLayout = (LinearLayout) findViewById(R.id.layout_studentReport);

        // The buttons must exist before onResume calls populateReport, because updateNavigation
        // enables and disables them.
        setupNextButton();
        setupPreviousButton();
        deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        registerUpdateReceiver();
        // Starts the image download for the first entry shown. The report itself is built later,
        // in onResume.
        downloadSheetImages(examId, getCurrentRollNoModel().getRollNo());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.toolbar_menu_student_report, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each toolbar action works on the entry at selectedPosition: delete asks for confirmation
        // first, edit opens the edit screen and publish runs the pre-publish checks.
        switch (item.getItemId()) {
            case R.id.action_delete_report:
                confirmDelete();
                break;
            case R.id.action_edit_report:
                editResult();
                break;
            case R.id.action_publish_report:
                publishReportToStudent();
                break;
            default:
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is in the foreground.
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers for UPDATE_SHEET_IMAGE broadcasts and then rebuilds the report, so every
        // return to the foreground shows current data.
        context.registerReceiver(updateReceiver, new IntentFilter("UPDATE_SHEET_IMAGE"), 4);
        populateReport();
    }
}
