/*
 * Shows an exam's sheet-template settings and lets the user change them. onCreate reads the ExamId
 * from the intent and binds the views. loadTemplate then fetches the template from
 * TemplateRepository, attaches the click handlers and fills each summary TextView. Each settings
 * callback reloads the stored template, replaces one property, saves it back and calls
 * loadTemplate again, so the sheetTemplate field and the text on screen follow the stored copy.
 * The edit row instead starts EditTemplateActivity with the same ExamId.
 */
package com.alveto.omrevaluator.templateui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.GradeLevel;
import com.alveto.omrevaluator.templateui.models.HeaderProfile;
import com.alveto.omrevaluator.templateui.models.InvalidQuestionSet;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.GradeLevelDialog;
import unnamed.HeaderProfileDialog;
import unnamed.InvalidQuestionDialog;
import unnamed.LabelProfileDialog;
import unnamed.RankingMethodDialog;

public class ExamSettingsActivity extends BaseActivity {

    /**
     * Kept so the anonymous listeners and callbacks below can pass the activity as a Context,
     * where a plain this would mean the inner object.
     */
    public ExamSettingsActivity context = this;
    /**
     * Cached copy of the stored template, replaced on every loadTemplate; the click listeners read
     * it to give each dialog its current value.
     */
    public SheetTemplate2 sheetTemplate;
    /**
     * Identifies which template is loaded and saved; set in onCreate from the EXAM_ID extra and
     * must be set before loadTemplate runs.
     */
    public ExamId examId;

    public LinearLayout editExamLayout;
    public LinearLayout labelProfileLayout;
    public LinearLayout gradeLayout;
    public LinearLayout headerProfileLayout;
    public LinearLayout rankLayout;
    public LinearLayout invalidQueLayout;
    public TextView editExamText;
    public TextView labelProfileText;
    public TextView gradeText;
    public TextView headerProfileText;
    public TextView rankText;
    public TextView invalidQueText;

    /**
     * Looks up each row layout and its summary text; setContentView must have run first so these
     * ids can be found.
     */
    private void bindViews(){
        editExamLayout = findViewById(R.id.layout_editExam);
        headerProfileLayout = findViewById(R.id.layout_headerProfile);
        labelProfileLayout = findViewById(R.id.layout_labelProfile);
        gradeLayout = findViewById(R.id.layout_grade);
        rankLayout = findViewById(R.id.layout_rank);
        invalidQueLayout = findViewById(R.id.layout_invalidQue);

        editExamText = findViewById(R.id.textView_edit_exam);
        headerProfileText = findViewById(R.id.textView_headerProfile);
        labelProfileText = findViewById(R.id.textView_labelProfile);
        gradeText = findViewById(R.id.textView_grade);
        invalidQueText = findViewById(R.id.textView_invalidQue);
        rankText = findViewById(R.id.textView_rank);
    }

    /**
     * Refreshes sheetTemplate from the repository, rebinds every row's listener (each
     * setOnClickListener call replaces the earlier one), then rewrites the summaries.
     */
    private void loadTemplate() {
        sheetTemplate = TemplateRepository.getInstance(context).getTemplateJson(examId).getSheetTemplate();
        bindEditExamClick();
        bindLabelProfileClick();
        bindHeaderProfileClick();
        bindGradeClick();
        bindInvalidQueClick();
        bindRankClick();

        // The header profile may be absent; the text then keeps whatever it showed before.
        if (sheetTemplate.getHeaderProfile() != null)
            headerProfileText.setText(sheetTemplate.getHeaderProfile().getHeaderProfileName());

        labelProfileText.setText(sheetTemplate.getLabelProfile().getLabelProfileName());
        invalidQueText.setText(invalidQuestionsToString(sheetTemplate));
        gradeText.setText(gradeLevelsToString(sheetTemplate.getGradeLevels()));
        rankText.setText(sheetTemplate.getRankingMethod());
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Passes the ExamId under the same EXAM_ID key that onCreate reads.
     */
    public final void startEditTemplate(){
        Intent intent = new Intent(context, EditTemplateActivity.class);
        intent.putExtra("EXAM_ID", examId);
        startActivity(intent);
    }

    /**
     * Joins grade labels with commas after a leading space, e.g. labels A, B, C give " A, B, C";
     * null gives an empty string and an empty array gives a single space.
     */
    public final String gradeLevelsToString(GradeLevel[] gradeLevels) {

        if(gradeLevels == null)
            return "";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" ");
        for(int i=0;i<gradeLevels.length;i++){
            if(i==0)
                stringBuilder.append(gradeLevels[0].getStringLabel());
            else {
                stringBuilder.append(", ");
                stringBuilder.append(gradeLevels[i].getStringLabel());
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Builds one group per invalid question set, each group ending in three spaces. A set whose
     * exam set is above zero is prefixed by the label at the same index in examSetLabels. Example:
     * set one with exam set 1, label A and questions 3 and 7, then set two with exam set 0 and
     * question 5, gives " A: 3, 7   5   ".
     */
    public final String invalidQuestionsToString(SheetTemplate2 sheetTemplate) {

        InvalidQuestionSet[] invalidQuestionSets = sheetTemplate.getInvalidQuestionSets();
        String[] examSetLabels = sheetTemplate.getLabelProfile().getExamSetLabels();

        if(invalidQuestionSets == null)
            return "";

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" ");
        for(int i=0;i<invalidQuestionSets.length;i++){

            //Add the set label when the question set has an exam set number
            if(invalidQuestionSets[i].getExamSet()> 0)
                stringBuilder.append(examSetLabels[i] + ": ");

            int[] invalidQuestions = invalidQuestionSets[i].getInvalidQuestions();
            // A set with no question array still adds its label, if any, and its trailing spaces.
            if(invalidQuestions != null){
                for(int j=0; j<invalidQuestions.length; j++ ) {
                    if (j == 0)
                        stringBuilder.append(invalidQuestions[0]);
                    else {
                        stringBuilder.append(", ");
                        stringBuilder.append(invalidQuestions[j]);
                    }
                }
            }
            stringBuilder.append("   ");
        }

        return stringBuilder.toString();
    }

    public final void bindEditExamClick(){
        editExamLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditTemplate();
            }
        });
    }

    /**
     * Each settings callback in this class saves the same way: it reloads the template from the
     * repository instead of using the cached field, sets one property, saves, then reloads so the
     * screen matches.
     */
    public final void bindGradeClick(){
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                // A null result from the dialog is stored as null, clearing the grade levels.
                GradeLevel[] gradeLeveles = null;
                if (obj != null) {
                    gradeLeveles = (GradeLevel[]) obj;
                }

                TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
                SheetTemplate2 sheetTemplate = templateDataJsonModel.getSheetTemplate();
                sheetTemplate.setGradeLevels(gradeLeveles);
                templateDataJsonModel.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(templateDataJsonModel);

                loadTemplate();
            }
        };

        gradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the dialog the levels from the last load as its starting value.
                new GradeLevelDialog(context, actionCallback, sheetTemplate.getGradeLevels()).show();
            }
        });
    }
    public final void bindHeaderProfileClick(){
        headerProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeaderProfileDialog();
            }
        });
    }
    public final void bindInvalidQueClick(){
        // Unlike the other callbacks, this listener receives a typed array directly, so no cast is
        // needed.
        InvalidQuestionDialog.OnInvalidQuestionsSetListener actionCallback = new InvalidQuestionDialog.OnInvalidQuestionsSetListener() {
            @Override
            public void onInvalidQuestionsSet(InvalidQuestionSet[] invalidQuestionSets) {

                TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
                SheetTemplate2 sheetTemplate = templateDataJsonModel.getSheetTemplate();
                sheetTemplate.setInvalidQuestionSets(invalidQuestionSets);
                templateDataJsonModel.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(templateDataJsonModel);

                loadTemplate();
            }
        };

        invalidQueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, the whole cached template is passed rather than a single
                // property.
                new InvalidQuestionDialog(context, actionCallback, sheetTemplate).show();
            }
        });

    }
    public final void bindLabelProfileClick(){
        labelProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelProfileDialog();
            }
        });
    }

    public final void bindRankClick(){
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                // A null choice clears the ranking method; otherwise the object is cast to String.
                String rankString = null;
                if (obj != null) {
                    rankString = (String) obj;
                }

                TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
                SheetTemplate2 sheetTemplate = templateDataJsonModel.getSheetTemplate();
                sheetTemplate.setRankingMethod(rankString);
                templateDataJsonModel.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(templateDataJsonModel);

                loadTemplate();
            }
        };

        rankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives the dialog the ranking method from the last load as its starting value.
                new RankingMethodDialog(context, actionCallback, sheetTemplate.getRankingMethod());
            }
        });
    }

    /**
     * Builds the callback that stores the chosen header profile, where null removes it, and hands
     * it with the current profile to HeaderProfileDialog.
     */
    public final void showHeaderProfileDialog() {
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                HeaderProfile headerProfile = null;
                if (obj != null) {
                    headerProfile = (HeaderProfile) obj;
                }

                TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
                SheetTemplate2 sheetTemplate = templateDataJsonModel.getSheetTemplate();
                sheetTemplate.setHeaderProfile(headerProfile);
                templateDataJsonModel.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(templateDataJsonModel);

                loadTemplate();
            }
        };

        new HeaderProfileDialog(context, sheetTemplate.getHeaderProfile(), actionCallback);
    }
    /**
     * Builds the callback that stores the chosen label profile, where null removes it, and hands
     * it with the current profile to LabelProfileDialog.
     */
    public final void showLabelProfileDialog() {
        final ActionCallback updateLabelCallback = new ActionCallback() {
            @Override
            public void onAction(Object obj) {

                LabelProfile labelProfile = null;
                if (obj != null) {
                    labelProfile = (LabelProfile) obj;
                }

                TemplateDataJsonModel templateDataJsonModel = TemplateRepository.getInstance(context).getTemplateJson(examId);
                SheetTemplate2 sheetTemplate = templateDataJsonModel.getSheetTemplate();
                sheetTemplate.setLabelProfile(labelProfile);
                templateDataJsonModel.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(templateDataJsonModel);

                loadTemplate();
            }
        };

        new LabelProfileDialog(context, sheetTemplate.getLabelProfile(), updateLabelCallback);
    }

    /**
     * Order matters: the layout must be set before the toolbar and views are looked up, and examId
     * must be read before loadTemplate uses it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");

        bindViews();
        loadTemplate();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
