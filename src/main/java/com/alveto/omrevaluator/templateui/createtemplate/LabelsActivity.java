/*
 * Activity that shows and edits the text labels of one label profile, such as option letters,
 * roll-number digits and report-card wording. onCreate binds the views, takes the profile from the
 * "LABEL_PROFILE" intent extra or builds a new one, and gives each row a click listener. Each
 * listener opens an edit dialog seeded with the profile's current strings. The dialog's callback
 * writes the result back into the shared labelProfile and calls refreshLabelTexts(true), which
 * redraws every summary and raises the modified flag. Back press reads that flag to offer saving;
 * the save and delete buttons finish the activity through dialog callbacks.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.LabelProfile;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.DialogHelper;
import unnamed.LabelEditDialog;
import unnamed.OmrEvaluatorUtils;
import unnamed.QuestionNoLabelDialog;
import unnamed.RollNoLabelDialog;
import unnamed.SaveLabelProfileDialog;

/**
 * Screen for editing a LabelProfile. All row listeners and dialog callbacks read and write the
 * same labelProfile field, so the summaries always come from that one object.
 */
public class LabelsActivity extends BaseActivity {

    public Button deleteButton;
    public Toolbar toolbar;
    public LinearLayout threeOptionLayout;
    public TextView threeOptionLabelText;
    public LinearLayout fourOptionLayout;
    public TextView fourOptionLabelText;
    public LinearLayout rollNoLayout;
    public TextView rollNoLabelText;
    public LinearLayout fiveOptionLayout;
    public TextView fiveOptionLabelText;
    public LinearLayout sixOptionLayout;
    public TextView sixOptionLabelText;
    public LinearLayout eightOptionLayout;
    public LinearLayout tenOptionLayout;
    public TextView eightOptionLabelText;
    public TextView tenOptionLabelText;
    /**
     * Lets the anonymous listeners and callbacks below pass the activity as a Context, since
     * inside them `this` is the listener object.
     */
    public LabelsActivity self = this;
    public LinearLayout matrixLayout;
    public TextView matrixLabelText;
    public LinearLayout numericalLayout;
    public TextView numericalLabelText;
    public LinearLayout trueFalseLayout;
    public TextView trueFalseLabelText;
    public LinearLayout answerSheetLayout;
    public TextView answerSheetLabelText;
    public LinearLayout studentReportLayout;
    public TextView studentReportLabelText;
    public LinearLayout examSetLayout;
    public TextView examSetLabelText;
    /**
     * Mutable model that every dialog callback writes into. It is handed as a whole to
     * SaveLabelProfileDialog, and its name is used to delete it. It is set in onCreate before any
     * listener can fire.
     */
    public LabelProfile labelProfile;
    public LinearLayout queNoLayout;
    public TextView queNoLabelText;
    /**
     * Becomes true the first time any dialog callback applies an edit. Nothing in this class sets
     * it back to false, so one edit is enough for onBackPressed to prompt until the activity ends.
     */
    public boolean modified = false;

    /**
     * Returns a new array with all of the first array followed by all of the second. For example,
     * two 10-element arrays give 20 elements, with the second array starting at index 10.
     * setupMatrixLabels relies on that layout when it splits the dialog result.
     */
    public final String[] concatArrays(String[] strings, String[] strings1) {
        String[] target = new String [strings.length+strings1.length];
        System.arraycopy(strings,0,target,0,strings.length);
        System.arraycopy(strings1,0,target,strings.length,strings1.length);
        return target;
    }

    /**
     * Builds a row summary: a leading space, then the items separated by ", ". For example,
     * {"A","B","C"} gives " A, B, C". An empty array gives just " ".
     */
    public final String concat(String[] strings) {
        StringBuilder stringBuilder  = new StringBuilder();
        stringBuilder.append(" ");
        for(int i=0;i<strings.length ;i++){
            if(i == 0){
                stringBuilder.append(strings[0]);
            } else {
                stringBuilder.append(", " + strings[i]);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Same format as concat for the first array, then every item of the second array is appended
     * with a ", " prefix. For example, {"A","B"} and {"P","Q"} give " A, B, P, Q". If the first
     * array is empty, the result begins with " , ".
     */
    public final String concatMatrix(String[] strings, String[] strings1) {
        StringBuilder stringBuilder  = new StringBuilder();
        stringBuilder.append(" ");
        for(int i=0;i<strings.length ;i++){
            if(i == 0){
                stringBuilder.append(strings[0]);
            } else {
                stringBuilder.append(", " + strings[i]);
            }
        }
        for(int i=0;i<strings1.length;i++){
          stringBuilder.append(", " + strings1[i]);
        }
        return stringBuilder.toString();
    }

    /**
     * The profile name is read when the button is clicked, not when the listener is attached.
     */
    public final void setupDeleteButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteProfile(labelProfile.getLabelProfileName());
            }

        });
    }

    /**
     * The activity closes only when SaveLabelProfileDialog invokes saveCallback, so dismissing the
     * dialog without that callback leaves the user on this screen.
     */
    public final void setupSaveButton() {
        ActionCallback saveCallback = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                finish();
            }
        };
        findViewById(R.id.button_saveLabels).setOnClickListener(new View.OnClickListener() {
           @Override
            public void onClick(View view) {
                new SaveLabelProfileDialog(self, saveCallback, labelProfile);
            }
       });
    }

    /**
     * The argument can only raise the modified flag, never clear it. onCreate passes false so the
     * first render does not count as an edit; every dialog callback passes true.
     */
    public final void refreshLabelTexts(boolean b) {

        if(b)
            modified = b;
        // Answer sheet option
        String[] combinedSheet = new String[2];
        // Index order here (roll-number string, then exam-set string) matches the array built and
        // unpacked in setupAnswerSheetLabels.
        combinedSheet[0] = labelProfile.getRollNoString();
        combinedSheet[1] = labelProfile.getExamSetString();
        answerSheetLabelText.setText(concat(combinedSheet));

        // Report card option
        String[] reportLabels = new String[] {labelProfile.getNameString(),labelProfile.getExamNameString(),labelProfile.getDateString(),labelProfile.getReportCardString(),labelProfile.getClassString(),labelProfile.getGradeString(),labelProfile.getRankString(),labelProfile.getSubjectString(),labelProfile.getMarksString(),labelProfile.getPercentageString(),labelProfile.getCorrectAnswerString(),labelProfile.getIncorrectAnswerString(),labelProfile.getTotalMarksString(),labelProfile.getQueNoString(),labelProfile.getAttemptedString(),labelProfile.getCorrectString()};
        // Lists only the first sixteen report strings. The four further values edited in the
        // report dialog (percentile, not answered, marked state, ci) are stored but not shown in
        // this summary.
        studentReportLabelText.setText(concat(reportLabels));

        // Roll no
        rollNoLabelText.setText(concat(labelProfile.getRollDigitsLabels()));

        // MCQ option
        fiveOptionLabelText.setText(concat(labelProfile.getFiveOptionLabels()));
        // Each option row shows its own array from the profile, so a setter call followed by this
        // refresh is what makes an edit visible.
        sixOptionLabelText.setText(concat(labelProfile.getSixOptionLabels()));
        eightOptionLabelText.setText(concat(labelProfile.getEightOptionLabels()));
        tenOptionLabelText.setText(concat(labelProfile.getTenOptionLabels()));
        fourOptionLabelText.setText(concat(labelProfile.getFourOptionLabels()));
        threeOptionLabelText.setText(concat(labelProfile.getThreeOptionLabels()));

        // Matrix MCQ option
        matrixLabelText.setText(concatMatrix(labelProfile.getMatrixPrimary(), labelProfile.getMatrixSecondary()));

        // Numerical MCQ
        numericalLabelText.setText(concat(labelProfile.getNumericalOptionLabels()));

        // True/false
        trueFalseLabelText.setText(concat(labelProfile.getTrueOrFalseLabel()));

        // Examset label and que no
        examSetLabelText.setText(concat(labelProfile.getExamSetLabels()));
        queNoLabelText.setText(concat(labelProfile.getQuestionNumberLabels()));
    }

    /**
     * Pattern shared by the three-, four-, five-, six-, eight-option, exam-set, numerical and
     * true/false rows. On click, the dialog receives the current array. On callback, the returned
     * array replaces the stored one and the summaries are redrawn. The rows differ only in getter,
     * setter, message resource and the final int argument.
     */
    public final void setupTenOptionLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // The cast requires the dialog to pass a String[]; any other object type throws
                // ClassCastException here.
                labelProfile.setTenOptionLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };
        tenOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Message text comes from string resources through the activity, so it follows the
                // app's locale.
                String message = self.getString(R.string.msg_10Option_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getTenOptionLabels(),1).show();
            }
        });
    }

    public final void setupThreeOptionLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Same replace-then-refresh step as the ten-option row.
                labelProfile.setThreeOptionLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };
        threeOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_3Option_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getThreeOptionLabels(),1).show();
            }
        });
    }

    public final void setupFourOptionLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Same replace-then-refresh step as the ten-option row.
                labelProfile.setFourOptionLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };
        fourOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_4Option_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getFourOptionLabels(),1).show();
            }
        });
    }

    public final void setupFiveOptionLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Same replace-then-refresh step as the ten-option row.
                labelProfile.setFiveOptionLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };
        fiveOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_5Option_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getFiveOptionLabels(),1).show();
            }
        });
    }

    public final void setupSixOptionLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Same replace-then-refresh step as the ten-option row.
                labelProfile.setSixOptionLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };
        sixOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_6Option_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getSixOptionLabels(),1).show();
            }
        });
    }

    public final void setupEightOptionLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Same replace-then-refresh step as the ten-option row.
                labelProfile.setEightOptionLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };
        eightOptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_8Option_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getEightOptionLabels(),1).show();
            }
        });
    }

    /**
     * Edits two single strings by packing them into a two-element array for LabelEditDialog and
     * unpacking the result by index.
     */
    public final void setupAnswerSheetLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Index 0 is the roll-number string and index 1 the exam-set string, the same
                // order built at click time. A result with fewer than two entries throws
                // ArrayIndexOutOfBoundsException.
                String[] allLabels = (String[]) action;
                labelProfile.setRollNoString(allLabels[0]);
                labelProfile.setExamSetString(allLabels[1]);
                refreshLabelTexts(true);
            }
        };
        answerSheetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built fresh on each click, so the dialog always opens with the values most
                // recently stored in the profile.
                String[] labels = new String[]{labelProfile.getRollNoString(), labelProfile.getExamSetString()};
                String message = self.getString(R.string.set_answer_sheet_label);
                new LabelEditDialog(self,
                        message, dismiss, labels,15).show();
            }
        });
    }

    /**
     * Exam-set row, using the same replace-then-refresh pattern as the option rows.
     */
    public final void setupExamSetLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Stores the dialog result as the new exam-set labels before the summary is
                // redrawn.
                labelProfile.setExamSetLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };
        examSetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.examset_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getExamSetLabels(),1).show();
            }
        });
    }

    /**
     * Matrix labels are two arrays edited in one dialog. They are flattened with concatArrays on
     * click, then split back in the callback.
     */
    public final void setupMatrixLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                String[] matrixLabel = (String[]) action;
                // Only a 20-entry result is applied: indices 0–9 become primary and 10–19
                // secondary. Any other length is silently ignored, so the profile, the summary and
                // the modified flag all stay unchanged.
                if(matrixLabel.length ==20){
                    String[] primary_label = new String[10];
                    String[] secondary_label = new String[10];
                    System.arraycopy(matrixLabel, 0, primary_label, 0,10);
                    System.arraycopy(matrixLabel, 10, secondary_label, 0, 10);
                    labelProfile.setMatrixPrimary(primary_label);
                    labelProfile.setMatrixSecondary(secondary_label);
                    refreshLabelTexts(true);
                }


            }
        };

        matrixLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two 10-entry arrays this gives the 20 entries the callback expects; other
                // stored lengths would make every edit be dropped.
                String[] labels = concatArrays(labelProfile.getMatrixPrimary(), labelProfile.getMatrixSecondary());
                String message = self.getString(R.string.set_matrix_label);
                new LabelEditDialog(self,
                        message, dismiss, labels,1).show();
            }
        });
    }

    /**
     * Numerical row, the same pattern as the option rows but passing 2 as the dialog's final
     * argument.
     */
    public final void setupNumericalLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Stores the dialog result as the new numerical labels, then redraws the
                // summaries.
                labelProfile.setNumericalOptionLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };

        numericalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_numerical_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getNumericalOptionLabels(),2).show();
            }
        });
    }

    /**
     * Question-number labels use QuestionNoLabelDialog instead of LabelEditDialog, with the same
     * ActionCallback contract of returning a String[].
     */
    public final void setupQueNoLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Stores the dialog result as the new question-number labels.
                labelProfile.setQuestionNumberLabels((String[]) action);
                refreshLabelTexts(true);
            }
        };

        queNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_queno_label);
                // Passes the current question-number labels, so the dialog opens with the stored
                // values.
                new QuestionNoLabelDialog(self, message,   dismiss, labelProfile.getQuestionNumberLabels(), 3).show();
            }
        });
    }

    /**
     * Report-card wording is edited as one 20-entry array. Indices 0–15 follow the same order as
     * the summary in refreshLabelTexts, and indices 16–19 hold the four extra values.
     */
    public final void setupStudentReportLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Every index from 0 to 19 is read, so a result shorter than 20 entries throws
                // ArrayIndexOutOfBoundsException partway through. In that case the earlier setters
                // have already run and no refresh happens.
                String[] allLabels = (String[]) action;
                labelProfile.setNameString(allLabels[0]);
                labelProfile.setExamNameString(allLabels[1]);
                labelProfile.setDateString(allLabels[2]);
                labelProfile.setReportCardString(allLabels[3]);
                labelProfile.setClassString(allLabels[4]);
                labelProfile.setGradeString(allLabels[5]);
                labelProfile.setRankString(allLabels[6]);
                labelProfile.setSubjectString(allLabels[7]);
                labelProfile.setMarksString(allLabels[8]);
                labelProfile.setPercentageString(allLabels[9]);
                labelProfile.setCorrectAnswerString(allLabels[10]);
                labelProfile.setIncorrectAnswerString(allLabels[11]);
                labelProfile.setTotalMarksString(allLabels[12]);
                labelProfile.setQueNoString(allLabels[13]);
                labelProfile.setAttemptedString(allLabels[14]);
                labelProfile.setCorrectString(allLabels[15]);

                // These four values are stored but not shown in the report summary.
                labelProfile.setPercentile(allLabels[16]);
                labelProfile.setNotAnswered(allLabels[17]);
                labelProfile.setMarkedState(allLabels[18]);
                labelProfile.setCi(allLabels[19]);

                refreshLabelTexts(true);
            }
        };

        studentReportLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The order of this array must match the indices read in the callback above;
                // reordering one without the other assigns strings to the wrong fields.
                String[] labels = {labelProfile.getNameString(),labelProfile.getExamNameString(),labelProfile.getDateString(),labelProfile.getReportCardString(),labelProfile.getClassString(),labelProfile.getGradeString(),labelProfile.getRankString(),labelProfile.getSubjectString(),labelProfile.getMarksString(),labelProfile.getPercentageString(),labelProfile.getCorrectAnswerString(),labelProfile.getIncorrectAnswerString(),labelProfile.getTotalMarksString(),labelProfile.getQueNoString(),labelProfile.getAttemptedString(),labelProfile.getCorrectString(), labelProfile.getPercentile(), labelProfile.getNotAnswered(), labelProfile.getMarkedState(), labelProfile.getCi()};
                String message = self.getString(R.string.set_report_label);
                new LabelEditDialog(self,
                        message, dismiss, labels,15).show();
            }
        });
    }

    /**
     * Roll-number labels come back through RollNoLabelDialog's own listener. It returns the
     * starting digit together with the digit labels, and both are stored before the refresh.
     */
    public final void setupRollNoLabels() {
        RollNoLabelDialog.OnLabelsSetListener dismiss = new RollNoLabelDialog.OnLabelsSetListener() {
            @Override
            public void onLabelsSet(int rollStartDigit, String[] labels) {
                // Labels and start digit are set before the redraw; the start digit does not
                // appear in the summary.
                labelProfile.setRollDigitsLabels(labels);
                labelProfile.setRollStartDigit(rollStartDigit);
                refreshLabelTexts(true);
            }
        };
        rollNoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_rollno_labels);
                // The dialog is seeded with both the current digit labels and the current start
                // digit.
                new RollNoLabelDialog(self,
                        message,
                        dismiss, labelProfile.getRollDigitsLabels(), labelProfile.getRollStartDigit(), 1).show();
            }
        });
    }

    /**
     * True/false row, the same replace-then-refresh pattern but passing 5 as the dialog's final
     * argument.
     */
    public final void setupTrueFalseLabels() {
        ActionCallback dismiss = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // Stores the dialog result as the new true/false labels.
                labelProfile.setTrueOrFalseLabel((String[]) action);
                refreshLabelTexts(true);
            }
        };
        trueFalseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = self.getString(R.string.set_true_false_label);
                new LabelEditDialog(self,
                        message, dismiss, labelProfile.getTrueOrFalseLabel(),5).show();

            }
        });
    }

    /**
     * On confirmation, the stored profile is deleted by name through TemplateRepository. The
     * success toast appears only if deletion reports true, but the activity finishes either way.
     */
    public final void confirmDeleteProfile(String profileName) {
        ActionCallback action = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // The deletion uses the name passed in, which setupDeleteButton reads from
                // labelProfile at click time.
                boolean isDeleted = TemplateRepository.getInstance(self).deleteLabelProfileJson(profileName);
                if(isDeleted) {
                    OmrEvaluatorUtils.showTextToast(self, profileName + " " + self.getResources().getString(R.string.label_deleted), R.drawable.ic_tick_white,R.drawable.toast_blue);
                }
                // Runs whether or not the deletion succeeded, so a failed delete closes the screen
                // without a toast.
                self.finish();
            }
        };
        DialogHelper.showDialog(self, action, R.string.alert, R.string.msg_delete_label, R.string.yes, R.string.no, 0, R.drawable.icon_alerttriangle);
    }

    /**
     * The toolbar's navigation button finishes the activity directly, so it skips the
     * unsaved-changes prompt in onBackPressed.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_create_label);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });
    }

    /**
     * Must run after setContentView and before any setup method or refreshLabelTexts, because
     * those dereference these fields. Some assignments omit the cast because findViewById is
     * generic.
     */
    private void bindViews() {
        deleteButton = (Button) findViewById(R.id.button_deleteLabels);

        threeOptionLayout = findViewById(R.id.layout_3option_label);
        threeOptionLabelText = (TextView) findViewById(R.id.textView_3option_label);

        fourOptionLayout = (LinearLayout) findViewById(R.id.layout_4option_label);
        fourOptionLabelText = (TextView) findViewById(R.id.textView_4option_label);

        rollNoLayout = findViewById(R.id.layout_rollno_label);
        rollNoLabelText = (TextView) findViewById(R.id.textView_rollno_label);

        fiveOptionLayout = (LinearLayout) findViewById(R.id.layout_5option_label);
        fiveOptionLabelText = (TextView) findViewById(R.id.textView_5option_label);

        sixOptionLayout = (LinearLayout) findViewById(R.id.layout_6option_label);
        sixOptionLabelText = (TextView) findViewById(R.id.textView_6option_label);

        eightOptionLayout = (LinearLayout) findViewById(R.id.layout_8option_label);
        tenOptionLayout = (LinearLayout) findViewById(R.id.layout_10option_label);
        eightOptionLabelText = (TextView) findViewById(R.id.textView_8option_label);
        tenOptionLabelText = (TextView) findViewById(R.id.textView_10option_label);

        matrixLayout = (LinearLayout) findViewById(R.id.layout_matrix_label);
        matrixLabelText = (TextView) findViewById(R.id.textView_matrix_label);

        numericalLayout = (LinearLayout) findViewById(R.id.layout_numerical_label);
        numericalLabelText = (TextView) findViewById(R.id.textView_numerical_label);

        trueFalseLayout = (LinearLayout) findViewById(R.id.layout_tf_label);
        trueFalseLabelText = (TextView) findViewById(R.id.textView_tf_label);

        answerSheetLayout = findViewById(R.id.layout_answerSheet_labels);
        answerSheetLabelText = (TextView) findViewById(R.id.textView_answerSheet_label);

        studentReportLayout = findViewById(R.id.layout_studentReport_labels);
        studentReportLabelText = (TextView) findViewById(R.id.textView_studentReport_label);

        examSetLayout = findViewById(R.id.layout_examset_label);
        examSetLabelText = (TextView) findViewById(R.id.textView_examset_label);

        queNoLayout = (LinearLayout) findViewById(R.id.layout_queNo_label);
        queNoLabelText = (TextView) findViewById(R.id.textView_queNo_label);
    }

    /**
     * Offered on back press after an edit. Yes opens SaveLabelProfileDialog, which finishes the
     * activity through its callback; No finishes at once, and the in-memory edits are lost with
     * the activity.
     */
    public final void confirmSaveChanges(){


        ActionCallback yesCallback = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                // A new callback is created for each save attempt; it finishes the activity only
                // when the save dialog calls back.
                new SaveLabelProfileDialog(self, new ActionCallback() {
                    @Override
                    public void onAction(Object action) {
                        finish();
                    }
                }, labelProfile);
            }
        };

        ActionCallback noCallback = new ActionCallback() {
            @Override
            public void onAction(Object action) {
                self.finish();
            }
        };

        // The yes and no behaviour comes only from the two callbacks built above.
        DialogHelper.showDialog(self, 0, R.string.msg_save_changes, R.string.yes, R.string.no, 0, 0, yesCallback, noCallback, null);


    }

    /**
     * Without edits the default back behaviour runs. With edits, the save prompt replaces it, and
     * the prompt's callbacks decide whether the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if(modified)
            confirmSaveChanges();
        else
            super.onBackPressed();
    }

    /**
     * Order matters: the layout and views come first, then labelProfile is set, then the listeners
     * that capture it are attached. The initial refresh follows, then the buttons.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_labels);
        setupToolbar();
        bindViews();

        Bundle extras = getIntent().getExtras();
        // A missing bundle or missing extra falls through to the null check below, which creates a
        // new profile.
        if(extras != null && extras.getSerializable("LABEL_PROFILE") != null) {
            labelProfile = (LabelProfile) extras.getSerializable("LABEL_PROFILE");
        }

        // A newly created profile gets no delete button and a generic title; a profile passed in
        // keeps the delete button and shows its own name as the title.
        if(labelProfile==null) {
            labelProfile = new LabelProfile(self);
            deleteButton.setVisibility(View.GONE);
            toolbar.setTitle(R.string.labels);
        } else
            toolbar.setTitle(labelProfile.getLabelProfileName());

        // The setup calls only attach listeners and can run in any order among themselves, but all
        // of them need the views bound and labelProfile set.
        setupAnswerSheetLabels();
        setupFiveOptionLabels();
        setupRollNoLabels();
        setupFourOptionLabels();
        setupThreeOptionLabels();
        setupMatrixLabels();
        setupNumericalLabels();
        setupTrueFalseLabels();
        setupSixOptionLabels();
        setupEightOptionLabels();
        setupTenOptionLabels();
        setupStudentReportLabels();
        setupExamSetLabels();
        setupQueNoLabels();
        // Passing false fills in every summary without setting modified, so leaving at once does
        // not prompt to save.
        refreshLabelTexts(false);
        setupSaveButton();
        setupDeleteButton();
    }
}
