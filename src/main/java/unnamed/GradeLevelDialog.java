/*
 * Keeps one editable row per grade in two places at once, the rows list and the rowsLayout view
 * group, and reads them back by index when Set is tapped. show() must run before addRow, because
 * it inflates the dialog and assigns rowsLayout before adding a row for each existing level. Set
 * validates every row and builds the array in row order; only then does it call the callback and
 * close. Any bad row shows a toast and leaves the dialog open with nothing sent.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.GradeLevel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Edits the grade levels of an exam: one row per grade with its label, the lowest marks it takes
 * and the marks it ends below (ResultCalculator.findGrade gives a grade to min <= marks < max).
 * Set passes a GradeLevel[] in row order to the callback, or null when no row is left.
 */
public class GradeLevelDialog {
    public Context context;
    public ActionCallback callback;
    public GradeLevel[] gradeLevels;
    public LinearLayout rowsLayout;
    /**
     * Same order as the rows in rowsLayout; position i becomes levels[i].
     */
    public ArrayList<LinearLayout> rows = new ArrayList<>();

    public GradeLevelDialog(Context context, ActionCallback callback, GradeLevel[] gradeLevels) {
        this.context = context;
        this.callback = callback;
        this.gradeLevels = gradeLevels;
    }

    /**
     * Needs rowsLayout from show(); called earlier it has no layout to add to.
     */
    public final void addRow(String value, String minMarks, String maxMarks) {
        final LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // Child order matters: 0 is the label, 1 the minimum, 2 the maximum and 3 the delete
        // button, and the Set handler reads the fields with getChildAt by these indexes.
        row.addView(newEdit(value, R.string.grade, InputType.TYPE_CLASS_TEXT), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        int numberType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        row.addView(newEdit(minMarks, R.string.min_marks, numberType), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        row.addView(newEdit(maxMarks, R.string.max_marks, numberType), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        ImageButton removeButton = new ImageButton(context);
        removeButton.setImageResource(R.drawable.icon_delete);
        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing from both the layout and the list keeps their order in step.
                rowsLayout.removeView(row);
                rows.remove(row);
            }
        });
        row.addView(removeButton);
        rows.add(row);
        rowsLayout.addView(row);
    }

    private EditText newEdit(String text, int hint, int inputType) {
        EditText edit = new EditText(context);
        // The input type sets the keyboard: text for the label, decimal numbers for the marks.
        edit.setInputType(inputType);
        edit.setHint(hint);
        edit.setText(text);
        return edit;
    }

    public final AlertDialog show() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_grade_levels, null);
        rowsLayout = dialogView.findViewById(R.id.layout_gradeRows);
        if (gradeLevels != null) {
            for (GradeLevel gradeLevel : gradeLevels) {
                addRow(gradeLevel.getValue(), "" + gradeLevel.getMinMarks(), "" + gradeLevel.getMaxMarks());
            }
        }
        dialogView.findViewById(R.id.button_addGrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRow("", "", "");
            }
        });
        builder.setTitle(R.string.grade);
        builder.setView(dialogView);
        // No listener here: the click handler is attached in onShow so that a failed check does
        // not close the dialog, which a builder listener would always do.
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
                // The positive button exists only once the dialog is shown, hence this listener.
                Button setButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        GradeLevel[] levels = new GradeLevel[rows.size()];
                        for (int i = 0; i < levels.length; i++) {
                            LinearLayout row = rows.get(i);
                            String value = ((EditText) row.getChildAt(0)).getText().toString().trim();
                            double minMarks;
                            double maxMarks;
                            try {
                                // A blank or non-numeric value in either box sets both to 0, which
                                // then fails the range check. For example, min "abc" and max "50"
                                // give 0 and 0, and 0 >= 0 rejects the row.
                                minMarks = Double.parseDouble(((EditText) row.getChildAt(1)).getText().toString().trim());
                                maxMarks = Double.parseDouble(((EditText) row.getChildAt(2)).getText().toString().trim());
                            } catch (NumberFormatException e) {
                                minMarks = 0;
                                maxMarks = 0;
                            }
                            // A row needs a label and a range that holds some marks.
                            if (value.isEmpty() || minMarks >= maxMarks) {
                                OmrEvaluatorUtils.showResToast(context, R.string.enter_valid_grade, R.drawable.ic_error, R.drawable.toast_red);
                                // Stops at the first bad row; levels built so far are discarded
                                // and the callback is not called.
                                return;
                            }
                            levels[i] = new GradeLevel(value, minMarks, maxMarks);
                        }
                        // With every row removed the callback gets null rather than an empty
                        // array.
                        callback.onAction(levels.length == 0 ? null : levels);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }
}
