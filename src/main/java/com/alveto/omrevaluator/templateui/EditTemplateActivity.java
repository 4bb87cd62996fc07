/*
 * Screen for editing the marking scheme and labels of an exam's answer-sheet template. It loads
 * the stored template JSON for the exam passed in the intent and flattens its answer options into
 * section header rows and question rows for a ListView. Tapping a question row opens an edit
 * dialog whose result is written straight into the in-memory SheetTemplate2, after which the list
 * is rebuilt. Nothing reaches storage until saveTemplate copies the template back into the JSON
 * model and saves it. Back navigation with pending edits asks whether to save first.
 */
package com.alveto.omrevaluator.templateui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.QueEditDataModel;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

import unnamed.OmrEvaluatorUtils;
import unnamed.QueEditAdapter;
import unnamed.QueEditDialog;
import androidx.appcompat.app.AppCompatActivity;

public class EditTemplateActivity extends AppCompatActivity {

    /**
     * Mixed LABEL and QUESTION rows backing the list; a ListView position indexes it directly
     * because the adapter is built from this same list.
     */
    public ArrayList questionList;
    public ListView listView;
    public TemplateDataJsonModel templateJson;
    public SheetTemplate2 sheetTemplate;
    public ExamId examId;
    public EditTemplateActivity activity = this;
    /**
     * Raised by displayTemplate once an edit has been applied; only back navigation reads it.
     */
    public boolean hasUnsavedChanges = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_template);
        listView = (ListView) findViewById(R.id.listView_queEdit);
        examId = (ExamId) getIntent().getSerializableExtra("EXAM_ID");
        // With no exam id or no stored template the list stays empty, and saving just closes the
        // screen.
        if (examId != null) {

            TemplateRepository templateRepository = TemplateRepository.getInstance(activity);
            templateJson = templateRepository.getTemplateJson(examId);

            if (templateJson != null) {
                sheetTemplate = templateJson.getSheetTemplate();
                displayTemplate(sheetTemplate, false);
            }
        }
        setupListClick();
        setupButtons();
    }

    public final void setupButtons() {
        findViewById(R.id.button_save).setOnClickListener(view -> {
            saveTemplate();
        });

        findViewById(R.id.button_cancel).setOnClickListener(view -> {
            this.finish();
        });
    }

    public final void saveTemplate() {
        // Without a loaded template there is nothing to write, so the screen closes with no toast.
        if (templateJson == null) {
            activity.finish();
            return;
        }
        // Edits live only in sheetTemplate until this copy into the JSON model, which is then
        // persisted.
        templateJson.setSheetTemplate(sheetTemplate);
        TemplateRepository.getInstance(activity).saveOrUpdateTemplateJson(templateJson);
        OmrEvaluatorUtils.showResToast(activity, R.string.exam_edited,R.drawable.ic_tick_white, R.drawable.toast_blue);
        activity.finish();
    }

    public final void displayTemplate(SheetTemplate2 sheetTemplate, boolean hasChanges) {
        // The flag is only raised here, never cleared, so one edit keeps the save prompt active
        // until the screen closes.
        if(hasChanges) hasUnsavedChanges = hasChanges;
        if (sheetTemplate == null) {
            return;
        }
        // A whole new list and adapter are built each time, so after an edit every row reflects
        // the current template.
        questionList = buildQueEditList(sheetTemplate.getAnswerOptions(), sheetTemplate.getTemplateParams().getSubjects(), sheetTemplate.getLabelProfile());
        QueEditAdapter adapter = new QueEditAdapter(activity, questionList);
        listView.setAdapter(adapter);
    }

    public final ArrayList buildQueEditList(ArrayList<AnswerOption> answerOptions, Subject2[] subjects, LabelProfile labelProfile) {
        // Walks the answer options in order and emits a LABEL row whenever subject or section
        // differs from the previous option, then a QUESTION row for that option. Example: subject
        // 0 with section 0 holding questions 1 to 10 and section 1 holding 11 to 20 gives a
        // header, ten questions, a header and ten questions, 22 rows. Options interleaved between
        // sections would give repeated headers.
        ArrayList questionList = new ArrayList();
        int oldSub = -1;
        int oldSec = -1;
        // Iteration starts at index 1, so the entry at index 0 never gets a row; the
        // single-question edit relies on the entry at index n carrying question number n.
        for (int i = 1; i < answerOptions.size(); i++) {
            if (oldSub != answerOptions.get(i).subjectId || oldSec != answerOptions.get(i).sectionId) {
                int labelSec = answerOptions.get(i).sectionId;
                int labelSub = answerOptions.get(i).subjectId;
                Section2 section = subjects[labelSub].getSections()[labelSec];
                String secName = section.getName();
                if (section.isOptionalAllowed()) {
                    // A section that allows optional questions shows its quota in the header, so
                    // "Section A" with 5 optional of 10 becomes "Section A (5/10)".
                    secName = secName + " (" + section.getNoOfOptionalQue() + "/" + section.getNoOfQue() + ")";
                }
                // Header rows carry the subject index and section index in the same positions as
                // question rows, which the edit listener reads back as column and span.
                questionList.add(new QueEditDataModel(QueEditDataModel.ViewType.LABEL, subjects[labelSub].getSubName(), secName, 0, labelSub, labelSec, 0, 0, false, ""));
                oldSub = labelSub;
                oldSec = labelSec;
            }
            int row = answerOptions.get(i).questionNumber;
            int que = answerOptions.get(i).questionNumber;
            int subIdx = answerOptions.get(i).subjectId;
            int secIdx = answerOptions.get(i).sectionId;
            double correctMaks = answerOptions.get(i).correctMarks;
            double incorrectMarks = answerOptions.get(i).incorrectMarks;
            boolean isOptional = answerOptions.get(i).partialAllowed;
            String text = labelProfile.getQuestionNumberLabel(que);

            // oldSub and oldSec equal this option's indexes here, since a header was just emitted
            // whenever they differed.
            questionList.add(new QueEditDataModel(QueEditDataModel.ViewType.QUESTION, subjects[oldSub].getSubName(), subjects[oldSub].getSections()[oldSec].getName(), row, subIdx, secIdx, correctMaks, incorrectMarks, isOptional, text));
        }

        return questionList;
    }


    public final void setupListClick() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int i, long l) {

                // Tapping a LABEL row does nothing here.
                if ((((QueEditDataModel) questionList.get(i)).getType() == QueEditDataModel.ViewType.QUESTION)) {
                    showEditDialog((QueEditDataModel) questionList.get(i));
                }

            }
        });
    }

    @Override
    public void onBackPressed() {
        // With no pending edit the normal back behaviour closes the screen directly.
        if(hasUnsavedChanges){
            confirmSaveChanges();
        }
        else{
            super.onBackPressed();
        }
    }

    public final void confirmSaveChanges() {
        MaterialAlertDialogBuilder dialog =  new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
                dialog.setMessage(R.string.msg_save_changes).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // saveTemplate itself finishes the activity, so "yes" both saves
                                // and closes, while "no" closes and drops the edits.
                                saveTemplate();
                                dialogInterface.dismiss();
                            }
                        }).setNegativeButton(R.string.no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                activity.finish();
                            }
                        }).create();
                dialog.show();
    }

    public final void showEditDialog(final QueEditDataModel queEditDataModel) {

        // Applies the dialog's result to sheetTemplate: for labels it renames the subject at
        // getColumn and its section at getSpan; for questions, getX, getY and isEditable become
        // correct marks, incorrect marks and partialAllowed.
        QueEditDialog.Listener listener = (queEditDataModel1, selectAll) -> {
            if (queEditDataModel1.getType() == QueEditDataModel.ViewType.LABEL) {
                sheetTemplate.getTemplateParams().getSubjects()[queEditDataModel1.getColumn()].setSubName(queEditDataModel1.getText());
                sheetTemplate.getTemplateParams().getSubjects()[queEditDataModel1.getColumn()].getSections()[queEditDataModel1.getSpan()].setName(queEditDataModel1.getName());
            }

            // With selectAll, every answer option in the same subject and section gets the new
            // values, for example all of questions 11 to 20 above.
            if (queEditDataModel1.getType() == QueEditDataModel.ViewType.QUESTION && selectAll) {
                ArrayList<AnswerOption> answerOptions = sheetTemplate.getAnswerOptions();
                for (int i = 0; i < answerOptions.size(); i++) {
                    AnswerOption answerOption = answerOptions.get(i);
                    if (answerOption.subjectId == queEditDataModel1.getColumn() && answerOption.sectionId == queEditDataModel1.getSpan()) {
                        answerOption.correctMarks = queEditDataModel1.getX();
                        answerOption.incorrectMarks = queEditDataModel1.getY();
                        answerOption.partialAllowed = queEditDataModel1.isEditable();
                    }

                }
            }

            if (queEditDataModel1.getType() == QueEditDataModel.ViewType.QUESTION && !selectAll) {
                // The row value is the question number and is used as the list index; the write
                // happens only when the option found there has that number, otherwise the edit is
                // dropped.
                AnswerOption answerOption = sheetTemplate.getAnswerOptions().get(queEditDataModel1.getRow());
                if (answerOption.questionNumber == queEditDataModel1.getRow()) {
                    answerOption.correctMarks = queEditDataModel1.getX();
                    answerOption.incorrectMarks = queEditDataModel1.getY();
                    answerOption.partialAllowed = queEditDataModel1.isEditable();
                }
            }

            // Redraws the list and marks the screen as having unsaved changes.
            displayTemplate(sheetTemplate, true);

        };

        QueEditDialog queEditDialog = new QueEditDialog(this, listener, queEditDataModel);
        queEditDialog.show();
    }
}
