/*
 * Shows one text field per exam set, filled from the template's current invalid questions, and one
 * marks choice (full or zero) shared by all sets. On Set each field is parsed against the number
 * of questions. A blank field yields a set with no question list; a bad one shows a toast and
 * keeps the dialog open. Only when all fields pass does the listener get the array, and then the
 * dialog closes.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.InvalidQuestionSet;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Sets the invalid questions of an exam, one comma-separated list per exam set, and the marks an
 * invalid question gets: its full marks ("Max") or none ("Zero"). The listener gets one
 * InvalidQuestionSet per exam set, numbered 1.. when the exam has several sets and 0 when it has
 * one, as ResultCalculator indexes them.
 */
public class InvalidQuestionDialog {

    /**
     * Called once per successful Set, with one entry per field in set order.
     */
    public interface OnInvalidQuestionsSetListener {
        void onInvalidQuestionsSet(InvalidQuestionSet[] invalidQuestionSets);
    }

    public static final String MARKS_MAX = "Max";
    public static final String MARKS_ZERO = "Zero";

    public Context context;
    public OnInvalidQuestionsSetListener listener;
    public SheetTemplate2 sheetTemplate;
    /**
     * One field per exam set, in set order; the Set handler reads field i for set i.
     */
    public ArrayList<EditText> questionEdits = new ArrayList<>();

    public InvalidQuestionDialog(Context context, OnInvalidQuestionsSetListener listener, SheetTemplate2 sheetTemplate) {
        this.context = context;
        this.listener = listener;
        this.sheetTemplate = sheetTemplate;
    }

    /**
     * "3, 5,7" gives {3, 5, 7}; a blank text gives null. Returns an empty array when a number is
     * not a question of the exam or the text is not a list of numbers.
     */
    public final int[] parseQuestions(String text, int questionCount) {
        if (text.trim().isEmpty()) {
            return null;
        }
        // Empty pieces fail except at the end: "3," gives {3} because split drops trailing empty
        // strings, while ",3" fails on the empty first piece and gives an empty array. Repeats are
        // kept, so "3,3" gives {3, 3}.
        String[] parts = text.split(",");
        int[] questions = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                questions[i] = Integer.parseInt(parts[i].trim());
                // Valid numbers run from 1 to questionCount.
                if (questions[i] < 1 || questions[i] > questionCount) {
                    return new int[0];
                }
            }
        } catch (NumberFormatException e) {
            return new int[0];
        }
        return questions;
    }

    public final AlertDialog show() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_invalid_questions, null);
        LinearLayout setsLayout = dialogView.findViewById(R.id.layout_invalidSets);
        final RadioButton zeroMarksButton = dialogView.findViewById(R.id.radioButton_zeroMarks);
        RadioButton fullMarksButton = dialogView.findViewById(R.id.radioButton_fullMarks);
        final int examSets = sheetTemplate.getTemplateParams().getExamSets();
        // An exam with 0 or 1 sets still gets one field.
        final int setCount = examSets > 1 ? examSets : 1;
        InvalidQuestionSet[] current = sheetTemplate.getInvalidQuestionSets();
        // Used only when there are several sets, and then it must hold a label for each set.
        String[] setLabels = sheetTemplate.getLabelProfile().getExamSetLabels();
        String marks = null;
        for (int i = 0; i < setCount; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            if (examSets > 1) {
                TextView caption = new TextView(context);
                caption.setText(setLabels[i] + ": ");
                row.addView(caption);
            }
            EditText edit = new EditText(context);
            edit.setHint(R.string.hint_invalid_questions);
            // Stored sets are matched to fields by position, not by their set number.
            if (current != null && i < current.length && current[i] != null) {
                // All sets share one marks choice; the last stored set that has one decides the
                // radio button.
                marks = current[i].getInvalidQueMarks();
                int[] questions = current[i].getInvalidQuestions();
                if (questions != null) {
                    StringBuilder text = new StringBuilder();
                    for (int j = 0; j < questions.length; j++) {
                        // Written as "3, 5, 7", which parseQuestions reads back unchanged.
                        text.append(j == 0 ? "" : ", ").append(questions[j]);
                    }
                    edit.setText(text.toString());
                }
            }
            row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            setsLayout.addView(row);
            questionEdits.add(edit);
        }
        // A null marks value gives full marks in ResultCalculator, so it shows as "Max".
        if (MARKS_ZERO.equals(marks)) {
            zeroMarksButton.setChecked(true);
        } else {
            fullMarksButton.setChecked(true);
        }
        builder.setTitle(R.string.invalid_questions);
        builder.setView(dialogView);
        // Attached in onShow instead, so a rejected entry does not close the dialog.
        builder.setPositiveButton(R.string.set, null);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive button exists only after the dialog is shown.
                Button setButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Option 0 is the roll number block, not a question.
                        int questionCount = sheetTemplate.getAnswerOptions().size() - 1;
                        // The single marks choice is copied into every set.
                        String invalidMarks = zeroMarksButton.isChecked() ? MARKS_ZERO : MARKS_MAX;
                        InvalidQuestionSet[] sets = new InvalidQuestionSet[setCount];
                        for (int i = 0; i < setCount; i++) {
                            int[] questions = parseQuestions(questionEdits.get(i).getText().toString(), questionCount);
                            // Null means blank and is accepted; only the empty array marks a bad
                            // field.
                            if (questions != null && questions.length == 0) {
                                OmrEvaluatorUtils.showResToast(context, R.string.enter_valid_question_numbers, R.drawable.ic_error, R.drawable.toast_red);
                                return;
                            }
                            // A blank field stores null as the question list of that set.
                            sets[i] = new InvalidQuestionSet(examSets > 1 ? i + 1 : 0, questions, invalidMarks);
                        }
                        // Reached only after every field has parsed; no set is sent when a later
                        // field fails.
                        listener.onInvalidQuestionsSet(sets);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }
}
