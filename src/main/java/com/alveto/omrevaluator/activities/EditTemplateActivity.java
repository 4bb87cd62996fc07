/*
 * Lets the user review and change the marking scheme of an exam's sheet template, then save it
 * back to the template repository. onCreate loads the template for the intent's EXAM_ID, and
 * refreshSheet turns its answer options into a flat list of section header rows and question rows
 * shown in the ListView. Tapping a question row opens QuestionEditDialog. Its callback changes the
 * in-memory template and calls refreshSheet with true, which marks the template as changed. The
 * save button stores the template at once; pressing back with unsaved changes asks whether to
 * save, and either answer closes the screen.
 */
package com.alveto.omrevaluator.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.TemplateRepository;
import com.alveto.omrevaluator.DataBaseUtil.TemplateDataJsonModel;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.AnswerOption;
import com.alveto.omrevaluator.Template.LabelProfile;
import com.alveto.omrevaluator.Template.Section2;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.Template.Subject2;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.alveto.omrevaluator.adapters.DataModels.QueEditDataModel;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.QueEditAdapter;
import unnamed.QuestionEditDialog;

public class EditTemplateActivity extends AppCompatActivity {
    public ExamId examId;
    public ArrayList<QueEditDataModel> questionModels;
    public TemplateDataJsonModel templateJson;
    public ListView questionList;

    /**
     * Yes saves, and saveTemplate finishes the activity itself; No closes the screen without
     * saving, dropping the in-memory edits.
     */
    public final void confirmSaveChanges() {
        new AlertDialog.Builder(this, R.style.DialogAlert)
                .setMessage(R.string.msg_save_changes)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        saveTemplate();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Applies the dialog's result to sheetTemplate in place. A LABEL row renames its subject and
     * section. A QUESTION row with all set copies correct marks, incorrect marks and the partial
     * flag to every question in the same subject and section, and a QUESTION row without all
     * updates only that question.
     */
    public final void showEditDialog(QueEditDataModel queEditDataModel) {
        new QuestionEditDialog(activity, new QuestionEditDialog.OnQuestionEditedListener() {
            @Override
            public void onQuestionEdited(QueEditDataModel queEditDataModel, boolean all) {
                if (queEditDataModel.getViewType() == QueEditDataModel.ViewType.LABEL) {
                    sheetTemplate.getTemplateParams().getSubjects()[queEditDataModel.getSubjectId()].setSubName(queEditDataModel.getSubjectName());
                    sheetTemplate.getTemplateParams().getSubjects()[queEditDataModel.getSubjectId()].getSections()[queEditDataModel.getSectionId()].setName(queEditDataModel.getSectionName());
                }
                if (queEditDataModel.getViewType() == QueEditDataModel.ViewType.QUESTION && all) {
                    ArrayList<AnswerOption> listAnswerOptions = sheetTemplate.getAnswerOptions();
                    for (int i = 0; i < listAnswerOptions.size(); i++) {
                        AnswerOption aos = listAnswerOptions.get(i);
                        if ((aos.subjectId == queEditDataModel.getSubjectId()) &&
                                (aos.sectionId == queEditDataModel.getSectionId())) {
                            aos.correctMarks = queEditDataModel.getCorrectMarks();
                            aos.incorrectMarks = queEditDataModel.getIncorrectMarks();
                            aos.partialAllowed = queEditDataModel.isPartialAllowed();
                        }
                    }
                }

                if (queEditDataModel.getViewType() == QueEditDataModel.ViewType.QUESTION && !all) {
                    // Uses the question number as a list index and writes only if the option found
                    // there carries that same question number; otherwise this edit changes
                    // nothing.
                    AnswerOption mAnswerOption = sheetTemplate.getAnswerOptions().get(queEditDataModel.getQuestionNumber());
                    if (mAnswerOption.questionNumber == queEditDataModel.getQuestionNumber()) {
                        mAnswerOption.correctMarks = queEditDataModel.getCorrectMarks();
                        mAnswerOption.incorrectMarks = queEditDataModel.getIncorrectMarks();
                        mAnswerOption.partialAllowed = queEditDataModel.isPartialAllowed();
                    }
                }
                // Rebuilds the list from the changed template and sets the unsaved-changes flag.
                refreshSheet(sheetTemplate, true);
            }
        }, queEditDataModel).show();
    }

    public void onBackPressed() {
        // Back asks for confirmation only once an edit has been applied; otherwise it behaves as
        // usual.
        if (templateChanged) {
            confirmSaveChanges();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Set by refreshSheet when it is called with true; nothing in this class sets it back to
     * false.
     */
    public boolean templateChanged = false;
    public SheetTemplate2 sheetTemplate;
    /**
     * Lets the anonymous listeners and dialogs reach the activity.
     */
    public EditTemplateActivity activity = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template);
        questionList = (ListView) findViewById(R.id.listView_queEdit);
        // Open template
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        // Without an exam id or a stored template, sheetTemplate stays null and the list is left
        // empty.
        if (examId != null) {

            templateJson = TemplateRepository.getInstance(activity).getTemplateJson(examId);
            if (templateJson != null) {
                sheetTemplate = templateJson.getSheetTemplate();
                // Populate answer option table
                refreshSheet(sheetTemplate, false);
            }
        }

        bindItemClick();

        bindSaveButton();

    }

    /**
     * Walks the answer options in order and adds a LABEL row whenever the subject or section
     * differs from the previous option, then one QUESTION row for each option. The trackers start
     * at -1, so the first option always gets a header. Example: q1 and q2 in subject 0 section 0,
     * then q3 in subject 0 section 1, give LABEL, Q1, Q2, LABEL, Q3.
     */
    public final ArrayList<QueEditDataModel> buildQuestionModels(ArrayList<AnswerOption> answerOptions, Subject2[] subjects, LabelProfile labelProfile) {
        ArrayList<QueEditDataModel> questionModels = new ArrayList<>();
        int currentSubjectIndex = -1;
        int currentSectionIndex = -1;
        // The loop starts at index 1, so the entry at index 0 never gets a row.
        for (int i = 1; i < answerOptions.size(); i++) {
            AnswerOption answerOption = answerOptions.get(i);
            int subjectIndex = answerOption.subjectId;
            if ((currentSubjectIndex != subjectIndex) || (currentSectionIndex != answerOption.sectionId)) {
                currentSectionIndex = answerOption.sectionId;
                currentSubjectIndex = subjectIndex;
                Section2 section =  subjects[subjectIndex].getSections()[currentSectionIndex];
                String sectionName = section.getName();
                // Sections that allow optional questions get a count suffix on the header only; 5
                // optional of 10 questions gives "Name (5/10)". Question rows use the plain name.
                if (section.isOptionalAllowed()) {
                    sectionName += " (" +section.getNoOfOptionalQue() + "/" + section.getNoOfQue()+")";
                }

                questionModels.add(new QueEditDataModel(
                        QueEditDataModel.ViewType.LABEL,
                        subjects[subjectIndex].getSubName(),
                        sectionName,
                        0,
                        subjectIndex,
                        currentSectionIndex,
                        0.0,
                        0.0, false, ""));
            }


            questionModels.add(new QueEditDataModel(
                    QueEditDataModel.ViewType.QUESTION,
                    subjects[currentSubjectIndex].getSubName(),
                    subjects[currentSubjectIndex].getSections()[currentSectionIndex].getName(),
                    answerOption.questionNumber,
                    answerOption.subjectId,
                    answerOption.sectionId,
                    answerOption.correctMarks,
                    answerOption.incorrectMarks,
                    answerOption.partialAllowed, labelProfile.getQuestionNumberLabel(answerOption.questionNumber)));
        }
        return questionModels;
    }

    public final void saveTemplate() {
        // With no template loaded there is nothing to store, so the screen just closes.
        if (templateJson == null) {
            activity.finish();
            return;
        }
        // Puts the edited template back into its JSON model, because the repository saves the
        // whole model.
        templateJson.setSheetTemplate(sheetTemplate);
        TemplateRepository.getInstance(activity).saveOrUpdateTemplateJson(templateJson);
        AppUtils.showToast(activity, R.string.toast_exam_edited, R.drawable.ic_tick_white, R.drawable.toast_blue);
        activity.finish();
    }


    public final void bindSaveButton() {
        findViewById(R.id.button_editTemplate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTemplate();
            }
        });
    }

    public final void refreshSheet(SheetTemplate2 sheetTemplate, boolean templateChanged) {

        // Only a true argument updates the flag, so the initial load with false cannot clear a
        // pending change.
        if(templateChanged) {
            this.templateChanged = templateChanged;
        }

        if(sheetTemplate == null) {
            return;
        }

        questionModels = buildQuestionModels(sheetTemplate.getAnswerOptions(), sheetTemplate.getTemplateParams().getSubjects(), sheetTemplate.getLabelProfile());
        // A new adapter is built on every refresh. Item clicks index into questionModels, so the
        // list and that field must stay in step.
        QueEditAdapter qeAdapter = new QueEditAdapter(activity, questionModels);
        questionList.setAdapter(qeAdapter);
    }

    public final void bindItemClick() {
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, View itemView, final int position, long id) {
                // Header rows ignore taps; only question rows open the edit dialog.
                if(questionModels.get(position).getViewType() == QueEditDataModel.ViewType.QUESTION) {
                    showEditDialog(questionModels.get(position));
                }
            }
        });
    }

}
