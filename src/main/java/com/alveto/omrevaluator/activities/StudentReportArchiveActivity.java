/*
 * Shows archived exam results one student at a time, with a marks table per subject and section
 * and a question-by-question answer analysis. The archive list, exam id and sheet template come
 * from static fields of ReportDataHolder, which must be filled before the activity starts; the
 * starting position comes from the intent. onResume draws the entry at currentIndex. The next and
 * previous buttons move that index, redraw, update the position text and grey out the button at
 * either end. Entries with no stored result are skipped while drawing.
 */
package com.alveto.omrevaluator.activities;

import android.content.Context;
import android.content.Intent;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.ResultRepository;
import com.alveto.omrevaluator.DataBaseUtil.ResultDataJsonModel;
import com.alveto.omrevaluator.DataBaseUtil.StudentDataModel;
import com.alveto.omrevaluator.NewScanner.AnswerValue2;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.AnswerOptionKey;
import com.alveto.omrevaluator.Template.LabelProfile;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.Template.TemplateParams2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.adapters.DataModels.RollNoListDataModel;
import com.alveto.omrevaluator.adapters.ResultItem2;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

import unnamed.AnalyticsHelper;
import unnamed.AnswerAnalysisItem;
import unnamed.AnswerFormatter;
import unnamed.AppUtils;
import unnamed.ArchiveEntry;
import unnamed.MarksCalculator;
import unnamed.ReportDataHolder;

public class StudentReportArchiveActivity extends AppCompatActivity {
    /**
     * Reference to this activity, used inside anonymous click listeners and passed to the static
     * helpers.
     */
    public StudentReportArchiveActivity self = this;
    public ExamId examId;
    public SheetTemplate2 template;
    public TemplateParams2 templateParams;
    public LabelProfile labelProfile;

    public SharedPreferences preferences;

    public ImageButton nextButton;
    public ImageButton previousButton;
    public Toast toast;
    public TextView reportNoText;
    /**
     * Entries being paged through, taken from ReportDataHolder; currentIndex indexes into this
     * list and is the only navigation state.
     */
    public ArrayList<ArchiveEntry> archiveEntries;
    public int currentIndex = 0;
    public LinearLayout reportLayout;

    public String androidId;
    public FirebaseAnalytics analytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_report_archive);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        analytics = FirebaseAnalytics.getInstance(this);
        preferences = getApplicationContext().getSharedPreferences("MyPref", 0); // 0 - for private mode

        Intent intent = getIntent();
        // Position chosen in the screen that launched this one; defaults to the first entry.
        currentIndex = intent.getIntExtra("SELECTED_POSITION",0);

        examId = ReportDataHolder.examId;
        template = ReportDataHolder.template;
        archiveEntries = ReportDataHolder.archiveEntries;

        // Without an exam id or template, or with an empty exam name, the activity is closed.
        if(examId == null || template == null || examId.getExamName().equals("")){
            finish();
            return;
        }

        labelProfile = template.getLabelProfile();
        templateParams =
                template.getTemplateParams();

        reportLayout = (LinearLayout) findViewById(R.id.layout_studentReport);
        reportNoText = (TextView) findViewById(R.id.textView_reportNo);
        setupNextButton();
        setupPreviousButton();

        // Device identifier sent along with analytics events logged from this screen.
        androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);;

        // Sets the button states for the starting index. The report itself is drawn in onResume,
        // which also redraws it each time the activity returns to the foreground.
        callUpdateNav(self);
    }

    @Override
    public void onResume() {
        super.onResume();
        showCurrentReport();
    }

    /**
     * Draws the entry at currentIndex into the existing views, replacing what the previous entry
     * put there. An index past the end wraps to 0, which also lets the skip below continue from
     * the start. With no result, the method advances the index and calls itself, and hasAnyResult
     * ensures this finds an entry with a result; if none exists it returns without drawing.
     * Example: with three entries where index 2 has no result, index 2 moves to 3, wraps to 0, and
     * entry 0 is shown.
     */
    public final void showCurrentReport() {
        if(currentIndex>archiveEntries.size()-1)
            currentIndex = 0;

        RollNoListDataModel rollNoListDataModel = archiveEntries.get(currentIndex).getRollNoModel();

        final int rollNo = rollNoListDataModel.getRollNo();
        ResultDataJsonModel resultDataModel = archiveEntries.get(currentIndex).getResultDataModel();

        // Entries without a stored result are skipped
        if(resultDataModel == null){
            AnalyticsHelper.logEvent(analytics, "SRA_RESULT_NULL_ARCHIVE", androidId);
            if(!hasAnyResult())
                return;
            currentIndex++;
            showCurrentReport();
            return;
        }

        setTitle(labelProfile.getRollNoString() + " : " + rollNo);

        // The student is looked up by roll number and class; if none is found, --- is shown in
        // place of the name.
        StudentDataModel studentDataModel = ResultRepository.getInstance(self).getStudent(rollNo,examId.getClassName());
        ResultItem2 resultItem = resultDataModel.getResultItem(template);

        // Two-level arrays are indexed [subject][section], as the table loops below read them; the
        // one-level arrays are indexed by subject.
        double[] subMarks = resultItem.getMarksForEachSubject();
        double[][] sectionMarks = MarksCalculator.getSectionMarks(resultItem, template);

        int[][] correctCountArray = MarksCalculator.getCorrectCounts(resultItem, template);
        int[][] incorrectCountArray = MarksCalculator.getIncorrectCounts(resultItem, template);

        int[] correctCountSub = MarksCalculator.sumPerSubject(correctCountArray);
        int[] incorrectCountSub = MarksCalculator.sumPerSubject(incorrectCountArray);

        double[][] maxSecMarks = MarksCalculator.getSectionMaxMarks(template);
        double[][] secPercentage = MarksCalculator.getSectionPercentages(sectionMarks,maxSecMarks);

        double[] maxSubMarks = MarksCalculator.getSubjectMaxMarks(maxSecMarks);
        double[] subPercentage = MarksCalculator.getSubjectPercentages(subMarks,maxSubMarks);

        double totalMarks = resultItem.getTotalMarks();
        double totalMarksMax = MarksCalculator.getTotalMaxMarks(maxSubMarks);
        // Percentage of the template maximum: 45 marks out of 60 gives 75.0. This is double
        // arithmetic, so a maximum of 0 gives Infinity or NaN instead of throwing.
        double totalPercentage = (totalMarks*100/totalMarksMax);

        String grade = null;
        // A grade is computed only when the template defines grade levels.
        if(template.getGradeLevels()!= null)
            grade = MarksCalculator.getGrade(totalMarks,template.getGradeLevels());

        TextView studentName = (TextView) findViewById(R.id.textView_studentName);
        TextView studentClass = (TextView) findViewById(R.id.textView_studentClass);
        TextView studentExamName = (TextView) findViewById(R.id.textView_studentExamName);
        TextView studentExamSet = (TextView) findViewById(R.id.textView_studentExamSet);
        TextView studentRank = (TextView) findViewById(R.id.textView_studentRank);
        TextView studentGrade = (TextView) findViewById(R.id.textView_studentGrade);

        TableLayout tableLayout = (TableLayout) findViewById(R.id.table_studentMarks);
        // Keeps the header row at index 0 and removes the rows added for the previously shown
        // entry.
        tableLayout.removeViews(1,tableLayout.getChildCount()-1);
        LinearLayout answerAnalysisLayout = (LinearLayout) findViewById(R.id.layout_answerAnalysis);
        LinearLayout answerAnalysisTitleLayout = (LinearLayout) findViewById(R.id.layout_answerAnalysis_title);

        LinearLayout sheetLayout = (LinearLayout) findViewById(R.id.layout_images);

        // A rank of 0 or below counts as no rank and hides the rank line.
        if(getCurrentRank() > 0) {
            studentRank.setVisibility(View.VISIBLE);
            studentRank.setText(labelProfile.getRankString()+" : "+ rollNoListDataModel.getRank());
        }
        else
            studentRank.setVisibility(View.GONE);

        if(grade != null)
            studentGrade.setText(labelProfile.getGradeString()+" : "+ grade);
        else
            studentGrade.setVisibility(View.GONE);

        studentClass.setText(labelProfile.getClassString()+" : " + examId.getClassName());

        String name;
        if (studentDataModel != null){
            name = labelProfile.getNameString()+" : " + studentDataModel.getStudentName();
        }
        else
            name = labelProfile.getNameString()+" : ---";
        studentName.setText(name);
        studentExamName.setText(labelProfile.getExamNameString()+" : " + examId.getExamName());

        // The exam set line is shown only when the template has more than one set. The stored set
        // number is 1-based, so set 2 selects label index 1; values of 0 or below fall back to the
        // first label.
        if(templateParams.getExamSets()> 1){
            String[] examSetStrings = template.getLabelProfile().getExamSetLabels();
            int examSetIndex = resultItem.getExamSet()-1;
            if(examSetIndex <0)
                examSetIndex =0;

            studentExamSet.setText(labelProfile.getExamSetString()+" : " + examSetStrings[examSetIndex]);
        }
        else
            studentExamSet.setVisibility(View.GONE);

        TextView headerCorrectAnswer = (TextView) findViewById(R.id.tbl_header_correct_answer);
        TextView headerIncorrectAnswer = (TextView) findViewById(R.id.tbl_header_incorrect_answer);
        TextView headerSubject = (TextView) findViewById(R.id.tbl_header_subject);
        TextView headerMarks = (TextView) findViewById(R.id.tbl_header_marks);
        TextView headerPercentage = (TextView) findViewById(R.id.tbl_header_percentage);

        headerCorrectAnswer.setText(labelProfile.getCorrectAnswerString());
        headerIncorrectAnswer.setText(labelProfile.getIncorrectAnswerString());
        headerSubject.setText(labelProfile.getSubjectString());
        headerMarks.setText(labelProfile.getMarksString());
        headerPercentage.setText(labelProfile.getPercentageString());

        // One LayoutParams with a 1dp margin is shared by every cell, leaving thin gaps between
        // the white cells.
        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        int padding = AppUtils.dpToPx(1, self);
        layoutParams.setMargins(padding,padding,padding,padding);

        // Each subject gets a bold summary row followed by one plain row per section of that
        // subject. Every row has five cells in the same order: name, marks, percentage, correct
        // count and incorrect count.
        for(int subIndex = 0; subIndex < subMarks.length; subIndex ++){
            TableRow tableRow = new TableRow(self);

            TextView txtSubName = createMarksCell();
            txtSubName.setTypeface(null, Typeface.BOLD);
            txtSubName.setText(templateParams.getSubjects()[subIndex].getSubName());

            TextView txtMark = createMarksCell();
            txtMark.setTypeface(null, Typeface.BOLD);
            txtMark.setText(""+MarksCalculator.formatMarks(subMarks[subIndex]));

            tableRow.addView(txtSubName, layoutParams);
            tableRow.addView(txtMark, layoutParams);

            txtMark = createMarksCell();
            txtMark.setTypeface(null, Typeface.BOLD);
            txtMark.setText(MarksCalculator.formatMarks(subPercentage[subIndex])+"%");
            tableRow.addView(txtMark, layoutParams);

            txtMark = createMarksCell();
            txtMark.setTypeface(null, Typeface.BOLD);
            txtMark.setText(""+ correctCountSub[subIndex]);
            tableRow.addView(txtMark, layoutParams);

            txtMark = createMarksCell();
            txtMark.setTypeface(null, Typeface.BOLD);
            txtMark.setText(""+ incorrectCountSub[subIndex]);
            tableRow.addView(txtMark, layoutParams);

            tableLayout.addView(tableRow);

            for (int secIndex = 0; secIndex < sectionMarks[subIndex].length; secIndex ++){
                TableRow secTableRow = new TableRow(self);

                txtSubName = createMarksCell();
                txtSubName.setText(templateParams.getSubjects()[subIndex].getSections()[secIndex].getName());

                txtMark = createMarksCell();
                txtMark.setText(""+MarksCalculator.formatMarks(sectionMarks[subIndex][secIndex]));

                TextView txtMarkPer = createMarksCell();
                txtMarkPer.setText(MarksCalculator.formatMarks(secPercentage[subIndex][secIndex])+"%");

                TextView txtCorrectAns = createMarksCell();
                txtCorrectAns.setText(""+correctCountArray[subIndex][secIndex]);

                TextView txtIncorrectAns = createMarksCell();
                txtIncorrectAns.setText(""+incorrectCountArray[subIndex][secIndex]);

                secTableRow.addView(txtSubName, layoutParams);
                secTableRow.addView(txtMark, layoutParams);
                secTableRow.addView(txtMarkPer, layoutParams);
                secTableRow.addView(txtCorrectAns, layoutParams);
                secTableRow.addView(txtIncorrectAns, layoutParams);

                tableLayout.addView(secTableRow);
            }
        }
        // Closing bold row with the overall marks, the overall percentage, and the correct and
        // incorrect counts summed over all subjects.
        TableRow totalTableRow = new TableRow(self);
        TextView txtSecLable = createMarksCell();
        txtSecLable.setTypeface(null, Typeface.BOLD);
        txtSecLable.setText(labelProfile.getTotalMarksString());
        TextView txtSecMark = createMarksCell();
        txtSecMark.setTypeface(null, Typeface.BOLD);
        txtSecMark.setText(""+ MarksCalculator.formatMarks(totalMarks));
        TextView txtMarkPer = createMarksCell();
        txtMarkPer.setTypeface(null, Typeface.BOLD);
        txtMarkPer.setText(MarksCalculator.formatMarks(totalPercentage)+"%");
        TextView txtCorrectAns = createMarksCell();
        txtCorrectAns.setTypeface(null, Typeface.BOLD);
        txtCorrectAns.setText(""+MarksCalculator.sumTotal(correctCountSub));
        TextView txtIncorrectAns = createMarksCell();
        txtIncorrectAns.setTypeface(null, Typeface.BOLD);
        txtIncorrectAns.setText(""+MarksCalculator.sumTotal(incorrectCountSub));

        totalTableRow.addView(txtSecLable,layoutParams);
        totalTableRow.addView(txtSecMark,layoutParams);
        totalTableRow.addView(txtMarkPer,layoutParams);
        totalTableRow.addView(txtCorrectAns,layoutParams);
        totalTableRow.addView(txtIncorrectAns,layoutParams);
        tableLayout.addView(totalTableRow);


        // The answer-sheet image area is always hidden in this archive view.
        sheetLayout.setVisibility(View.GONE);
        showAnswerAnalysis(resultItem, template, answerAnalysisLayout);
        // Refreshes the buttons after any index change made by the skip logic above.
        callUpdateNav(self);
    }

    /**
     * Replaces the contents of the analysis layout with one inflated row per recorded answer,
     * showing question number, marks, correct answer and the answer given. If no inflater service
     * is returned, the layout stays empty.
     */
    public final void showAnswerAnalysis(ResultItem2 resultItem2, SheetTemplate2 template2, LinearLayout answerAnalysisLL) {
        answerAnalysisLL.removeAllViews();;
        ArrayList<AnswerAnalysisItem> answerAnalysisItems = buildAnswerItems(resultItem2, template2);

        LayoutInflater inflater = (LayoutInflater) self
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            for (AnswerAnalysisItem item : answerAnalysisItems){
                LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.listview_answer_analysis_item, null);

                TextView textQueNo = (TextView) rowView.findViewById(R.id.textView_queNo);
                TextView textMarks = (TextView) rowView.findViewById(R.id.textView_marks);
                TextView textCorrectAns = (TextView) rowView.findViewById(R.id.textView_correctAns);
                TextView textAttempted = (TextView) rowView.findViewById(R.id.textView_attempted);

                textQueNo.setText(item.getQuestionNo());
                textMarks.setText(item.getMarks());
                textCorrectAns.setText(item.getCorrectAnswer());
                textAttempted.setText(item.getAttempted());
                answerAnalysisLL.addView(rowView);
            }
        }
    }

    /**
     * Pairs each recorded answer with the key at the same list position for the result's exam set,
     * so the key list is expected to follow the same question order. When the set has no keys, the
     * correct-answer text stays empty.
     */
    public final ArrayList<AnswerAnalysisItem> buildAnswerItems(ResultItem2 resultItem, SheetTemplate2 template2) {
        ArrayList<AnswerAnalysisItem> items = new ArrayList<>();

        for (int i=0;i<resultItem.getAnswerValue2s().size();i++) {
            AnswerValue2 answerValue2 = (AnswerValue2) resultItem.getAnswerValue2s().get(i);
            String correctText = "";
            String quenNo = ""+answerValue2.getQuestionNumber();
            String attempted = AnswerFormatter.formatAnswer(answerValue2, template2.getLabelProfile());
            String marks = ""+ MarksCalculator.formatMarks(answerValue2.getMarksForAnswer());
            ArrayList<AnswerOptionKey> answerKeys = MarksCalculator.getAnswerOptionKeys(template2, resultItem.getExamSet());
            if(answerKeys != null && answerKeys.size()>0)
                correctText = AnswerFormatter.formatAnswerKey(answerKeys.get(i), template2.getLabelProfile());

            items.add(new AnswerAnalysisItem(quenNo, attempted,correctText, marks));
        }
        return items;
    }

    /**
     * Rank of the entry at currentIndex, taken from its roll-number model.
     */
    public final int getCurrentRank(){
        return archiveEntries.get(currentIndex).getRollNoModel().getRank();
    }

    /**
     * True when at least one entry has a stored result; showCurrentReport relies on this to stop
     * skipping entries without a result.
     */
    private boolean hasAnyResult() {
        for (ArchiveEntry entry : archiveEntries) {
            if (entry.getResultDataModel() != null)
                return true;
        }
        return false;
    }

    /**
     * Cell used for every marks table entry: centred 16sp black text on white, with a 100dp
     * minimum width and 5 pixel padding.
     */
    public final TextView createMarksCell() {
        TextView textView = new TextView(this);
        textView.setTextSize(16);
        textView.setGravity(Gravity.CENTER);
        int minWidth = AppUtils.dpToPx(100, self);
        textView.setMinWidth(minWidth);
        textView.setTextColor(getResources().getColor(R.color.colorBlack));
        textView.setPadding(5, 5, 5, 5);
        textView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        return textView;
    }

    /**
     * Moves forward one entry unless already at the last, cancelling any visible toast first. The
     * position text is built after drawing, because drawing may move the index past skipped
     * entries. At index 1 of 5 entries it reads 2/5; at the last entry it shows the last-report
     * message instead.
     */
    public final void setupNextButton() {
        nextButton = (ImageButton) findViewById(R.id.image_nextResult);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toast != null) {
                    toast.cancel();
                }

                if(currentIndex<archiveEntries.size()-1){
                    currentIndex++;
                    callShowReport(self);
                    }

                if(currentIndex == archiveEntries.size()-1){
                    reportNoText.setText(getResources().getString(R.string.last_report));

                }
                else
                    reportNoText.setText(getResources().getString(R.string.next_report) +" "+(currentIndex+1) + "/" + archiveEntries.size());

                callUpdateNav(self);
            }
        });
    }
    /**
     * Mirrors the next button: steps back one entry unless at the first, then shows the
     * first-report message at index 0 or the 1-based position otherwise.
     */
    public final void setupPreviousButton() {
        previousButton = (ImageButton) findViewById(R.id.image_previousResult);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (toast != null) {
                    toast.cancel();
                }

                if(currentIndex>0){
                    currentIndex--;
                    callShowReport(self);
                }

                if(currentIndex == 0){
                    reportNoText.setText(getResources().getString(R.string.first_report));

                }
                else
                    reportNoText.setText(getResources().getString(R.string.previous_report) +" "+(currentIndex+1) + "/" + archiveEntries.size());

                callUpdateNav(self);
            }
        });
    }

    /**
     * Enables both buttons with orange icons, then disables and greys whichever one sits at an
     * end. With a single entry, both buttons are disabled.
     */
    public final void updateNavButtons() {

        previousButton.setEnabled(true);
        nextButton.setEnabled(true);
        previousButton.setImageResource(R.drawable.ic_previous_orange);
        nextButton.setImageResource(R.drawable.ic_next_orange);

        if(currentIndex == 0){
            previousButton.setEnabled(false);
            previousButton.setImageResource(R.drawable.ic_previous_grey);

        }
        if(currentIndex == archiveEntries.size()-1){
            nextButton.setEnabled(false);
            nextButton.setImageResource(R.drawable.ic_next_grey);
        }
    }

    /**
     * The toolbar's up arrow simply closes this screen.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    /**
     * Static helpers that forward to this activity's toast, button update and drawing methods.
     */
    public static Toast getToast(StudentReportArchiveActivity activity) {
        return activity.toast;
    }
    public static void callUpdateNav(StudentReportArchiveActivity activity) {
        activity.updateNavButtons();
    }

    public static void callShowReport(StudentReportArchiveActivity activity) {
        activity.showCurrentReport();
    }
}
