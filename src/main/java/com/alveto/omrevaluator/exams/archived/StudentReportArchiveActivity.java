/*
 * Shows archived exam results one student at a time, reading the exam id, sheet template and
 * result list from static ArchivedData fields that must be filled before launch, and starting at
 * the SELECTED_POSITION intent extra. onCreate wires the previous and next buttons and the
 * position label, and onResume and each button press call displayResult. displayResult rebuilds
 * the header info rows, the subject and section marks table with a totals row, and the
 * per-question answer analysis for results[currentIndex]. currentIndex is the state shared by the
 * buttons, displayResult and updateNavigation. Entries without result data are skipped forward,
 * and skippedEntries stops the skipping once every entry has been tried.
 */
package com.alveto.omrevaluator.exams.archived;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.AnalyticsLogger;
import unnamed.AnswerAnalysisItem;
import unnamed.AnswerCodec;
import unnamed.ArchivedData;
import unnamed.ArchivedResultEntry;
import unnamed.BaseActivity;
import unnamed.OmrEvaluatorUtils;
import unnamed.ResultCalculator;
import unnamed.ResultRow;

public class StudentReportArchiveActivity extends BaseActivity {


    /**
     * Reference to the activity, used as the Context argument for dp conversion, view construction
     * and the repository lookup.
     */
    public StudentReportArchiveActivity self = this;
    public ImageButton previousButton, nextButton;
    public LinearLayout reportLayout;
    public TextView reportNoView;
    public SharedPreferences prefs;
    public ExamId examId;
    public SheetTemplate2 template;
    public LabelProfile labelProfile;
    public TemplateParams2 templateParams;
    /**
     * Each entry supplies a ResultRow (roll number and rank) and result data, which may be null
     * and is then skipped by displayResult.
     */
    public ArrayList<ArchivedResultEntry> results;
    public Toast toast;
    /**
     * Index into results of the report on screen; set from the intent, moved by the buttons, and
     * reset to 0 by displayResult when it runs past the end.
     */
    public int currentIndex = 0;
    /**
     * Number of consecutive entries with null result data that displayResult has stepped over;
     * reset to 0 when a report renders or once every entry has been skipped.
     */
    private int skippedEntries = 0;
    public String androidId;
    public FirebaseAnalytics analytics;

    /**
     * Clears answerLayout and inflates one row per analysis item, in answer order; if the inflater
     * service is unavailable the layout is left empty rather than failing.
     */
    private void showAnswerAnalysis(final ResultItem resultItem, final SheetTemplate2 template, final LinearLayout answerLayout) {
        answerLayout.removeAllViews();
        ArrayList<AnswerAnalysisItem> answerAnalysisItemList = buildAnswerAnalysisItems(resultItem, template);
        LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (null != inflater) {
            for (AnswerAnalysisItem answerAnalysisItem : answerAnalysisItemList) {
                final LinearLayout answerAnalysisLayout = (LinearLayout) inflater.inflate(R.layout.listview_answer_analysis_item, null);
                TextView queNo = answerAnalysisLayout.findViewById(R.id.textView_queNo);
                TextView marks = answerAnalysisLayout.findViewById(R.id.textView_marks);
                TextView answerKey = answerAnalysisLayout.findViewById(R.id.textView_correctAns);
                TextView attemptedText = answerAnalysisLayout.findViewById(R.id.textView_attempted);
                queNo.setText(answerAnalysisItem.getQuestionNo());
                marks.setText(answerAnalysisItem.getMarks());
                answerKey.setText(answerAnalysisItem.getCorrectAnswer());
                attemptedText.setText(answerAnalysisItem.getAttempted());
                answerLayout.addView(answerAnalysisLayout);
            }
        }
    }

    /**
     * Static accessors used by the button listeners to reach the toast and the refresh methods of
     * the activity they belong to.
     */
    public static Toast getToast(StudentReportArchiveActivity activity) {
        return activity.toast;
    }

    public static void refreshResult(StudentReportArchiveActivity activity) {
        activity.displayResult();
    }

    public static void refreshNavigation(StudentReportArchiveActivity activity) {
        activity.updateNavigation();
    }

    /**
     * Builds one item per scanned AnswerValue; the answer key is taken from the exam set's key
     * list at the same index i, so that list must follow the same order as the answer values and
     * be at least as long.
     */
    private ArrayList<AnswerAnalysisItem> buildAnswerAnalysisItems(final ResultItem resultItem, final SheetTemplate2 template) {
        ArrayList<AnswerAnalysisItem> answerAnalysisItems = new ArrayList<>();
        for (int i = 0; i < resultItem.getAnswerValue2s().size(); i++) {
            AnswerValue av = resultItem.getAnswerValue2s().get(i);
            String questionNo = "";
            String answerKey = "";
            String answerAttempted = "";
            String marks = "";
            // The question number comes from the AnswerValue itself, not from the loop index.
            questionNo = "" + av.getQuestionNumber();
            answerAttempted = AnswerCodec.answerValueToString(av, template.getLabelProfile());
            marks = "" + ResultCalculator.roundToThousandths(av.getMarksForAnswer());

            // The key list is fetched again on each pass; when it is null or empty the key column
            // is left as an empty string.
            ArrayList<AnswerOptionKey> quesSets = ResultCalculator.getAnswerKeyOptions(template, resultItem.getExamSet());
            if (quesSets != null && quesSets.size() > 0) {
                AnswerOptionKey answerOptionKey = quesSets.get(i);
                answerKey = AnswerCodec.answerKeyToString(answerOptionKey, template.getLabelProfile());
            }

            AnswerAnalysisItem answerAnalysisItem = new AnswerAnalysisItem(questionNo, answerAttempted, answerKey, marks);
            answerAnalysisItems.add(answerAnalysisItem);
        }
        return answerAnalysisItems;
    }


    /**
     * The toolbar's up arrow closes this screen, and returning true marks the navigation as
     * handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_report_archive);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        analytics = FirebaseAnalytics.getInstance(this);
        prefs = getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Falls back to the first entry when the caller passes no position.
        currentIndex = getIntent().getIntExtra("SELECTED_POSITION", 0);

        // These static fields are the only input; if no exam id or an empty exam name is present
        // the activity finishes before any view is wired, so onResume and displayResult never run
        // with unset fields.
        examId = ArchivedData.examId;
        template = ArchivedData.sheetTemplate;
        results = ArchivedData.results;
        if (examId == null || examId.getExamName().equals("")) {
            this.finish();
            return;
        }

        // Only examId is checked above, so template must already be non-null here.
        labelProfile = template.getLabelProfile();
        templateParams = template.getTemplateParams();
        reportLayout = findViewById(R.id.layout_studentReport);
        reportNoView = findViewById(R.id.textView_reportNo);
        // Both buttons must be found before updateNavigation below, which enables and disables
        // them.
        setupNextButton();
        setupPreviousButton();
        // The device id is used only as the parameter of the analytics event logged for entries
        // with null result data.
        androidId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Only the position label is set here; the report itself is first drawn by onResume, which
        // follows onCreate.
        updateNavigation();

    }

    /**
     * Each table cell gets a 90dp minimum width, 8dp horizontal padding and a white background;
     * the 1dp margins set in displayResult leave gaps between these cells.
     */
    private TextView createCell() {
        TextView cell = new TextView(this);
        cell.setMinWidth(OmrEvaluatorUtils.dpToPx(90, self));
        cell.setGravity(Gravity.CENTER_VERTICAL);
        cell.setPadding(OmrEvaluatorUtils.dpToPx(8, self), 0, OmrEvaluatorUtils.dpToPx(8, self), 0);
        cell.setTextAppearance(R.style.TextView_Label_12);
        int backgroundColor = getResources().getColor(R.color.colorWhite, null);
        cell.setBackgroundColor(backgroundColor);
        return cell;
    }

    /**
     * Redraws the current report whenever the screen comes to the foreground, which is also the
     * first render after onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        displayResult();
    }

    /**
     * Any visible toast is cancelled first; the index only advances below the last entry, e.g.
     * with 5 results and currentIndex 4 nothing is redrawn, but the navigation state is still
     * refreshed.
     */
    private void setupNextButton() {
        nextButton = findViewById(R.id.imageButton_nextResult);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getToast(StudentReportArchiveActivity.this) != null)
                    getToast(StudentReportArchiveActivity.this).cancel();
                if (currentIndex < (results.size() - 1)) {
                    currentIndex++;
                    refreshResult(StudentReportArchiveActivity.this);
                }
                refreshNavigation(StudentReportArchiveActivity.this);
            }
        });
    }

    /**
     * Mirror of the next button: steps back only while currentIndex is above 0, and always
     * refreshes the navigation.
     */
    private void setupPreviousButton() {
        previousButton = findViewById(R.id.imageButton_previousResult);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getToast(StudentReportArchiveActivity.this) != null)
                    getToast(StudentReportArchiveActivity.this).cancel();

                if (currentIndex > 0) {
                    currentIndex--;
                    refreshResult(StudentReportArchiveActivity.this);
                }
                refreshNavigation(StudentReportArchiveActivity.this);
            }
        });
    }

    /**
     * Both buttons are re-enabled first, so only the branch taken disables one. With a single
     * entry, index 0 matches the first branch, so the label reads as the first report and only the
     * previous button is disabled.
     */
    private void updateNavigation() {
        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
        if (currentIndex == 0) {
            reportNoView.setText(R.string.first_report);
            previousButton.setEnabled(false);
        } else if (currentIndex == results.size() - 1) {
            nextButton.setEnabled(false);
            reportNoView.setText(R.string.last_report);


        } else {
            // Middle entries show a one-based position, e.g. currentIndex 2 of 5 results shows the
            // report string followed by "3/5".
            reportNoView.setText(getString(R.string.report) + " " + ((currentIndex + 1) + "/" + results.size()));
        }
    }

    /**
     * Renders results[currentIndex] into the three report sections, replacing whatever a previous
     * call drew.
     */
    private void displayResult() {
        // Wraps to the first entry when the index has run past the end, which happens after a skip
        // from the last entry.
        if (currentIndex > results.size() - 1) {
            currentIndex = 0;
        }
        ResultRow resultRollNoModel = results.get(currentIndex).getResult();
        int rollNo = resultRollNoModel.getRollNo();
        ResultDataJsonModel resultDataJsonModel = results.get(currentIndex).getResultData();

        // For a null entry the event is logged and the next entry is tried recursively. With 3
        // entries all null, starting at 0, skippedEntries goes 1, 2, 3; at 3 it resets and
        // returns, leaving the previous report on screen.
        if (resultDataJsonModel == null) {
            AnalyticsLogger.logEvent(analytics, "SRA_RESULT_NULL_ARCHIVE", androidId);
            if (++skippedEntries >= results.size()) {
                skippedEntries = 0;
                return;
            }
            currentIndex++;
            displayResult();
            // Called after the recursive render so the label and buttons match the index that
            // display finally stopped on.
            updateNavigation();
            return;
        }
        skippedEntries = 0;
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(labelProfile.getRollNoString() + " : " + rollNo);
        // The student is looked up by roll number within the exam's class; when none is found the
        // name shows as "---".
        StudentDataModel student = ClassRepository.getInstance(self).getStudent(rollNo, examId.getClassName());
        ResultItem resultItem = resultDataJsonModel.getResultItem(template);
        // The per-section arrays are indexed [subject][section]; subject totals are row sums, and
        // percentages divide marks by the matching maximum marks.
        double[] marks = resultItem.getMarksForEachSubject();
        double[][] marksPerSubSec = ResultCalculator.getMarksPerSection(resultItem, template);
        int[][] correctCount = ResultCalculator.getCorrectCounts(resultItem, template);
        int[][] incorrectCount = ResultCalculator.getIncorrectCounts(resultItem, template);
        int[] totalCorrectPerSub = ResultCalculator.sumIntRows(correctCount);
        int[] totalIncorrectPerSub = ResultCalculator.sumIntRows(incorrectCount);
        double[][] maxMarksPerSection = ResultCalculator.getMaxMarksPerSection(template);
        double[][] marksPerSubSecPercentage = ResultCalculator.toSectionPercentages(marksPerSubSec, maxMarksPerSection);
        double[] maxMarksPerSub = ResultCalculator.sumDoubleRows(maxMarksPerSection);
        double[] subPercentageMarks = ResultCalculator.toPercentages(marks, maxMarksPerSub);
        double totalMarks = resultItem.getTotalMarks();
        // Overall percentage is total marks over the summed subject maximums, e.g. 45 out of a
        // maximum of 60 gives 75.
        double percentage = (totalMarks * 100) / ResultCalculator.sumDoubles(maxMarksPerSub);
        String grade = null;
        // A grade is computed only when the template defines grade levels; otherwise its row is
        // hidden.
        if (template.getGradeLevels() != null) {
            grade = ResultCalculator.findGrade(totalMarks, template.getGradeLevels());
        }

        // The rank is shown only when positive, so a rank of 0 gives an empty value and no rank
        // row.
        String rank = getCurrentRank() > 0 ? String.valueOf(resultRollNoModel.getRank()) : "";
        String gradeValue = grade != null ? grade : "";
        // Header Info Table
        String className = examId.getClassName();
        String studentName = (student != null) ? student.getStudentName() : "---";
        String examName = examId.getExamName();
        String examSetName = "";
        // The set label is shown only when the template has more than one exam set; exam sets are
        // one-based, so set 2 reads label index 1, and values below 1 are clamped to index 0.
        if (templateParams.getExamSets() - 1 != 0) {
            examSetName = template.getLabelProfile().getExamSetLabels()[resultItem.getExamSet() - 1 < 0 ? 0 : resultItem.getExamSet() - 1];
        }

        LinearLayout reportInfoLayout = findViewById(R.id.layout_report_info);
        reportInfoLayout.removeAllViews();

        // labels and values are parallel arrays: label i is shown beside value i.
        String[] labels = {
                labelProfile.getNameString(),
                labelProfile.getClassString(),
                labelProfile.getExamNameString(),
                labelProfile.getExamSetString(),
                labelProfile.getGradeString(),
                labelProfile.getRankString()
        };
        String[] values = {
                studentName,
                className,
                examName,
                examSetName,
                gradeValue,
                rank
        };

        int rows = labels.length;
        for (int i = 0; i < rows; i++) {
            // Rows with an empty value are left out, which hides the set, grade or rank rows when
            // they have no value.
            if (!values[i].isEmpty()) {
                LinearLayout rowLayout = new LinearLayout(this);
                rowLayout.setOrientation(LinearLayout.HORIZONTAL);

                TextView cell1 = new TextView(this);
                cell1.setText(labels[i]);
                // Weights 1 and 2 give the label a third of the row width and the value two
                // thirds.
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
                cell1.setLayoutParams(params1);
                cell1.setPadding(OmrEvaluatorUtils.dpToPx(8, self), OmrEvaluatorUtils.dpToPx(6, self), OmrEvaluatorUtils.dpToPx(8, self), OmrEvaluatorUtils.dpToPx(6, self));

                TextView cell2 = new TextView(this);
                cell2.setText(values[i]);
                cell2.setPadding(OmrEvaluatorUtils.dpToPx(8, self), OmrEvaluatorUtils.dpToPx(6, self), OmrEvaluatorUtils.dpToPx(8, self), OmrEvaluatorUtils.dpToPx(6, self));
                cell2.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));

                rowLayout.addView(cell1);
                rowLayout.addView(cell2);
                reportInfoLayout.addView(rowLayout);
            }
        }
        // Details Table
        TableLayout detailsTable = findViewById(R.id.table_studentMarks);
        ((TextView) findViewById(R.id.textView_labelSubject)).setText(labelProfile.getSubjectString());
        ((TextView) findViewById(R.id.textView_labelMarks)).setText(labelProfile.getMarksString());
        ((TextView) findViewById(R.id.textView_labelPercentage)).setText(labelProfile.getPercentageString());
        ((TextView) findViewById(R.id.textView_labelCorrectAns)).setText(labelProfile.getCorrectAnswerString());
        ((TextView) findViewById(R.id.textView_labelInCorrectAns)).setText(labelProfile.getIncorrectAnswerString());

        // keep the header row, drop the previous result's rows
        detailsTable.removeViews(1, detailsTable.getChildCount() - 1);
        // One params object is shared by every cell: 32dp tall with a 1dp margin on each side.
        TableRow.LayoutParams cellParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, OmrEvaluatorUtils.dpToPx(32, self));
        int margin = OmrEvaluatorUtils.dpToPx(1, self);
        cellParams.setMargins(margin, margin, margin, margin);
        // Each subject gets a bold summary row followed by one plain row per section, and index i
        // ties marks to templateParams' subject at the same position.
        for (int i = 0; i < marks.length; i++) {
            TableRow tableRow = new TableRow(self);
            TextView subNameLabel = createCell();
            subNameLabel.setTypeface(null, Typeface.BOLD);
            subNameLabel.setText(templateParams.getSubjects()[i].getSubName());

            TextView subMarks = createCell();
            subMarks.setTypeface(null, Typeface.BOLD);
            subMarks.setText(ResultCalculator.roundToThousandths(marks[i]) + "");

            tableRow.addView(subNameLabel, cellParams);
            tableRow.addView(subMarks, cellParams);

            TextView subPercentage = createCell();
            subPercentage.setTypeface(null, Typeface.BOLD);
            subPercentage.setText(ResultCalculator.roundToThousandths(subPercentageMarks[i]) + "" + "%");
            tableRow.addView(subPercentage, cellParams);

            TextView subCorrect = createCell();
            subCorrect.setTypeface(null, Typeface.BOLD);
            subCorrect.setText(totalCorrectPerSub[i] + "");
            tableRow.addView(subCorrect, cellParams);

            TextView subIncorrect = createCell();
            subIncorrect.setTypeface(null, Typeface.BOLD);
            subIncorrect.setText(totalIncorrectPerSub[i] + "");
            tableRow.addView(subIncorrect, cellParams);
            detailsTable.addView(tableRow);

            // Section rows use the same five columns as subject rows, without bold text.
            for (int j = 0; j < marksPerSubSec[i].length; j++) {
                TableRow sectionRow = new TableRow(self);

                TextView sectionLabel = createCell();
                sectionLabel.setText(templateParams.getSubjects()[i].getSections()[j].getName());
                sectionRow.addView(sectionLabel, cellParams);

                TextView sectionMarks = createCell();
                sectionMarks.setText(ResultCalculator.roundToThousandths(marksPerSubSec[i][j]) + "");
                sectionRow.addView(sectionMarks, cellParams);

                TextView sectionPercentage = createCell();
                sectionPercentage.setText(ResultCalculator.roundToThousandths(marksPerSubSecPercentage[i][j]) + "" + "%");
                sectionRow.addView(sectionPercentage, cellParams);

                TextView sectionCorrect = createCell();
                sectionCorrect.setText(correctCount[i][j] + "");
                sectionRow.addView(sectionCorrect, cellParams);

                TextView sectionInCorrect = createCell();
                sectionInCorrect.setText(incorrectCount[i][j] + "");
                sectionRow.addView(sectionInCorrect, cellParams);

                detailsTable.addView(sectionRow);
            }
        }
        // The totals row sums correct and incorrect counts across all subjects and shows the
        // overall marks and percentage computed above.
        TableRow totalRow = new TableRow(self);
        TextView totalLabel = createCell();
        totalLabel.setTypeface(null, Typeface.BOLD);
        totalLabel.setText(labelProfile.getTotalMarksString());
        totalRow.addView(totalLabel, cellParams);

        TextView totalMarksText = createCell();
        totalMarksText.setTypeface(null, Typeface.BOLD);
        totalMarksText.setText(ResultCalculator.roundToThousandths(totalMarks) + "");
        totalRow.addView(totalMarksText, cellParams);

        TextView totalPercentage = createCell();
        totalPercentage.setTypeface(null, Typeface.BOLD);
        totalPercentage.setText(ResultCalculator.roundToThousandths(percentage) + "" + "%");
        totalRow.addView(totalPercentage, cellParams);

        TextView totalCorrect = createCell();
        totalCorrect.setTypeface(null, Typeface.BOLD);
        totalCorrect.setText(ResultCalculator.sumInts(totalCorrectPerSub) + "");
        totalRow.addView(totalCorrect, cellParams);

        TextView totalIncorrect = createCell();
        totalIncorrect.setTypeface(null, Typeface.BOLD);
        totalIncorrect.setText(ResultCalculator.sumInts(totalIncorrectPerSub) + "");
        totalRow.addView(totalIncorrect, cellParams);

        detailsTable.addView(totalRow);

        // Answers Table
        LinearLayout answerAnalysisTable = findViewById(R.id.layout_answerAnalysis);
        ((TextView) findViewById(R.id.textView_labelQno)).setText(labelProfile.getQueNoString());
        ((TextView) findViewById(R.id.textView_labelCorrect)).setText(labelProfile.getCorrectString());
        ((TextView) findViewById(R.id.textView_labelAttempted)).setText(labelProfile.getAttemptedString());
        ((TextView) findViewById(R.id.textView_labelMarksInQue)).setText(labelProfile.getMarksString());

        // The images panel is always hidden on this screen.
        LinearLayout layoutImages = findViewById(R.id.layout_images);
        layoutImages.setVisibility(View.GONE);

        // The answer analysis is rebuilt last, for the same result item and template used in the
        // tables above.
        showAnswerAnalysis(resultItem, template, answerAnalysisTable);

    }

    /**
     * Reads the rank from the same entry that displayResult's ResultRow came from.
     */
    private int getCurrentRank() {
        return results.get(currentIndex).getResult().getRank();
    }

}
