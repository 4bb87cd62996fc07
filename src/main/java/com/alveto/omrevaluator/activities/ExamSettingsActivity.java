/*
 * Shows a summary of an exam's settings (header profile, label profile, grade levels, invalid
 * questions and ranking method) and lets each be changed through its own dialog. loadSettings
 * reads the template for the intent's EXAM_ID, binds every row's click handler and fills the
 * summary texts. Each dialog callback reloads the template from the repository, changes one
 * setting, saves the whole template and calls loadSettings again. The cached sheetTemplate and the
 * texts then match what was stored. The edit-exam row opens EditTemplateActivity for the same
 * exam.
 */
package com.alveto.omrevaluator.activities;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.TemplateDataJsonModel;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.GradeLevel;
import com.alveto.omrevaluator.Template.HeaderProfile;
import com.alveto.omrevaluator.Template.InvalidQuestionSet;
import com.alveto.omrevaluator.Template.LabelProfile;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;

import unnamed.ConfirmCallback;
import unnamed.GradeLevelDialog;
import unnamed.HeaderProfileDialog;
import unnamed.InvalidQuestionDialog;
import unnamed.LabelProfileDialog;
import unnamed.RankingMethodDialog;

public class ExamSettingsActivity extends AppCompatActivity {

    public ExamId examId;
    public ExamSettingsActivity activity = this;
    /**
     * The template read by the latest loadSettings. Dialogs are seeded from it, while each
     * callback edits a freshly loaded copy.
     */
    public SheetTemplate2 sheetTemplate;
    /**
     * Kept in fields so onResume can find an open label or header profile dialog.
     */
    public LabelProfileDialog labelProfileDialog;
    public HeaderProfileDialog headerProfileDialog;

    /**
     * Tappable rows, each opening the matching editor or dialog.
     */
    public LinearLayout layoutEditExam, layoutLabelProfile, layoutHeaderProfile,
            layoutGrade, layoutInvalidQue, layoutRank;
    /**
     * Summary texts, filled by loadSettings.
     */
    public TextView textEditExam, textLabelProfile, textHeaderProfile,
            textGrade, textInvalidQue,textRank;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Retrieve exam data
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");

        // Views must be bound first, because loadSettings sets their listeners and text.
        bindViews();
        loadSettings();
    }

    public final void bindViews() {
        layoutEditExam = (LinearLayout) findViewById(R.id.layout_editExam);
        layoutHeaderProfile = (LinearLayout) findViewById(R.id.layout_headerProfile);
        layoutLabelProfile = (LinearLayout) findViewById(R.id.layout_labelProfile);
        layoutGrade = (LinearLayout) findViewById(R.id.layout_grade);
        layoutRank = (LinearLayout) findViewById(R.id.layout_rank);
        layoutInvalidQue = (LinearLayout) findViewById(R.id.layout_invalidQue);

        textEditExam = (TextView) findViewById(R.id.textView_edit_exam);
        textHeaderProfile = (TextView) findViewById(R.id.textView_headerProfile);
        textLabelProfile = (TextView) findViewById(R.id.textView_labelProfile);
        textGrade = (TextView) findViewById(R.id.textView_grade);
        textInvalidQue = (TextView) findViewById(R.id.textView_invalidQue);
        textRank = (TextView) findViewById(R.id.textView_rank);
    }

    public final void loadSettings() {
        // Requires a stored template for examId, since the result is used directly. This method
        // runs again after every saved change, which replaces the listeners below and refreshes
        // the summaries.
        sheetTemplate = TemplateRepository.getInstance(activity).getTemplateJson(examId).getSheetTemplate();
        // Binding click listners
        bindEditExamClick();
        bindLabelProfileClick();
        bindHeaderProfileClick();
        bindGradeClick();
        bindInvalidQueClick();
        bindRankClick();

        // When there is no header profile its text is left as it was.
        if(sheetTemplate.getHeaderProfile() != null) {
            textHeaderProfile.setText(sheetTemplate.getHeaderProfile().getHeaderProfileName());
        }
        textLabelProfile.setText(sheetTemplate.getLabelProfile().getLabelProfileName());

        textInvalidQue.setText(formatInvalidQuestions(sheetTemplate));
        textGrade.setText(formatGradeLevels(sheetTemplate.getGradeLevels()));
        textRank.setText(sheetTemplate.getRankingMethod());
    }

    public final void bindRankClick() {
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object object) {
                // The ranking dialog hands back the chosen method as a String.
                String rankMethod = (String) object;

                // Get template
                TemplateDataJsonModel templateJson = TemplateRepository.getInstance(activity).getTemplateJson(examId);

                // Get sheet template
                SheetTemplate2 sheetTemplate = templateJson.getSheetTemplate();
                // Edits a freshly loaded template rather than the cached field, so the stored copy
                // changes only in this setting.
                sheetTemplate.setRankingMethod(rankMethod);

                //save in db
                templateJson.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(activity).saveOrUpdateTemplateJson(templateJson);
                // Reloads so the cached sheetTemplate and the summary text show the saved method.
                loadSettings();
            }
        };

        layoutRank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog gets the current method from the cached template.
                new RankingMethodDialog(activity, confirmCallback,
                        sheetTemplate.getRankingMethod()).show();
            }
        });
    }

    /**
     * Builds a single line: a leading space, then for each set an exam-set label if its set number
     * is above 0, its question numbers joined by ", ", and three spaces. Example: sets 1 and 2
     * with labels A and B and questions [3, 7] and [5] give " A: 3, 7   B: 5   ".
     */
    public final String formatInvalidQuestions(SheetTemplate2 sheetTemplate) {

        InvalidQuestionSet[] invalidQuestionSets = sheetTemplate.getInvalidQuestionSets();
        String[] examSetlabels = sheetTemplate.getLabelProfile().getExamSetLabels();
        // No invalid-question data gives an empty summary.
        if (invalidQuestionSets == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" ");

        for (int i = 0; i < invalidQuestionSets.length; i++) {

            if(invalidQuestionSets[i].getExamSet() > 0) {
                // The label is picked by the set's position i in the array, not by its examSet
                // value.
                builder.append(examSetlabels[i]+": ");
            }

            int[] invalidQuestions = invalidQuestionSets[i].getInvalidQuestions();
            // A set with null questions still adds its label and the spacer.
            if(invalidQuestions != null) {
                for (int j = 0; j < invalidQuestions.length; j++) {
                    if(j==0) {
                        builder.append(invalidQuestions[0]);
                    }else {
                        builder.append(", ");
                        builder.append(invalidQuestions[j]);
                    }
                }

            }
            builder.append("   ");

        }
        return builder.toString();
    }

    /**
     * Delegates to launchEditTemplate on the given activity.
     */
    public static void startEditTemplate(ExamSettingsActivity examSettingsActivity) {
        examSettingsActivity.launchEditTemplate();
    }

    public final void launchEditTemplate() {
        Intent intent = new Intent(activity, EditTemplateActivity.class);
        // Passes the same exam id so the editor opens this exam's template.
        intent.putExtra("EXAM_ID", examId);
        startActivity(intent);
    }

    public final void bindEditExamClick() {
        layoutEditExam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startEditTemplate(ExamSettingsActivity.this);
            }
        });
    }

    public final void bindGradeClick() {
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object object) {
                // A null result clears the grade levels in the stored template.
                GradeLevel[] gradeLevels = null;
                if (object != null) {
                    gradeLevels = (GradeLevel[]) object;
                }
                // Get template
                TemplateDataJsonModel templateJson = TemplateRepository.getInstance(activity).getTemplateJson(examId);

                // Get sheet template
                SheetTemplate2 sheetTemplate = templateJson.getSheetTemplate();
                sheetTemplate.setGradeLevels(gradeLevels);

                //save in db
                templateJson.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(activity).saveOrUpdateTemplateJson(templateJson);
                // Reloads so the summary shows the saved grade levels.
                loadSettings();
            }
        };
        layoutGrade.setOnClickListener(new View.OnClickListener() {
            @Override

            public void onClick(View v) {
                new GradeLevelDialog(activity, confirmCallback,
                        sheetTemplate.getGradeLevels()).show();
            }
        });
    }

    /**
     * Joins the grade labels with ", " after a leading space; labels A and B give " A, B". Null
     * gives "" and an empty array gives " ".
     */
    public final String formatGradeLevels(GradeLevel[] gradeLevels) {
        if (gradeLevels == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append(" ");
        for (int i = 0; i < gradeLevels.length; i++) {
            if(i==0) {
                builder.append(gradeLevels[0].getStringLabel());
            }else {
                builder.append(", ");
                builder.append(gradeLevels[i].getStringLabel());
            }
        }
        return builder.toString();
    }

    public final void bindHeaderProfileClick() {
        layoutHeaderProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHeaderProfileFromStatic(ExamSettingsActivity.this);
            }
        });
    }


    public final void bindInvalidQueClick() {
        InvalidQuestionDialog.OnInvalidQuestionsSelectedListener confirmCallback = new InvalidQuestionDialog.OnInvalidQuestionsSelectedListener() {
            // Stores the sets chosen in the dialog, which was given the whole cached template to
            // work from.
            @Override
            public void onInvalidQuestionsSelected(InvalidQuestionSet[] gradeLevels) {
                // Get template
                TemplateDataJsonModel templateJson = TemplateRepository.getInstance(activity).getTemplateJson(examId);

                // Get sheet template
                SheetTemplate2 sheetTemplate = templateJson.getSheetTemplate();
                sheetTemplate.setInvalidQuestionSets(gradeLevels);

                //save in db
                templateJson.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(activity).saveOrUpdateTemplateJson(templateJson);
                loadSettings();
            }
        };
        layoutInvalidQue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new InvalidQuestionDialog(activity, confirmCallback,
                        sheetTemplate).show();
            }
        });
    }

    public final void bindLabelProfileClick() {
        layoutLabelProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLabelProfileFromStatic(ExamSettingsActivity.this);
            }
        });
    }

    public final void showLabelProfileDialog() {

        // Set callback
        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object object) {
                // A null result removes the label profile from the template.
                LabelProfile labelProfile = null;
                if (object != null) {
                    labelProfile = (LabelProfile) object;
                }
                // Get template
                TemplateDataJsonModel templateJson = TemplateRepository.getInstance(activity).getTemplateJson(examId);

                // Get sheet template
                SheetTemplate2 sheetTemplate = templateJson.getSheetTemplate();

                // Set selected label profile
                sheetTemplate.setLabelProfile(labelProfile);

                //save in db
                templateJson.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(activity).saveOrUpdateTemplateJson(templateJson);
                loadSettings();
            }
        };
        // Call Dialog
        labelProfileDialog = new LabelProfileDialog(activity, callback);
        labelProfileDialog.show();
    }

    public static void showLabelProfileFromStatic(ExamSettingsActivity examSettingsActivity) {
        examSettingsActivity.showLabelProfileDialog();
    }

    public final void showHeaderProfileDialog() {
        // Set callback
        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object object) {
                // A null result removes the header profile, and loadSettings then leaves its text
                // unchanged.
                HeaderProfile headerProfile = null;
                if (object != null) {
                    headerProfile = (HeaderProfile) object;
                }
                // Get template
                TemplateDataJsonModel templateJson = TemplateRepository.getInstance(activity).getTemplateJson(examId);

                // Get sheet template
                SheetTemplate2 sheetTemplate = templateJson.getSheetTemplate();

                // Set filled header
                sheetTemplate.setHeaderProfile(headerProfile);

                //save in db
                templateJson.setSheetTemplate(sheetTemplate);
                TemplateRepository.getInstance(activity).saveOrUpdateTemplateJson(templateJson);
                loadSettings();
            }
        };
        // Call Dialog
        headerProfileDialog = new HeaderProfileDialog(activity, callback);
        headerProfileDialog.show();
    }

    public static void showHeaderProfileFromStatic(ExamSettingsActivity examSettingsActivity) {
        examSettingsActivity.showHeaderProfileDialog();
    }

    /**
     * A label or header profile dialog still showing on resume is dismissed and replaced by a
     * newly built one with a fresh callback; closed dialogs are left alone.
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog labelDialog = labelProfileDialog;
        if (labelDialog != null) {
            if (labelDialog.isShowing()) {
                labelProfileDialog.dismiss();
                showLabelProfileDialog();
            }
        }

        Dialog headerDialog = headerProfileDialog;
        if (headerDialog != null){
            if(headerDialog.isShowing()) {
                headerProfileDialog.dismiss();
                showHeaderProfileDialog();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just closes the screen; returning true marks the event as handled.
        finish();
        return true;
    }
}
