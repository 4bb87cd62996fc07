/*
 * Shows a dialog for one QueEditDataModel and hands the edited values back through Listener. show
 * fills the fields from the item and checks the two marks when Set is pressed. It then builds a
 * fresh item that copies every other property of the original and leaves the original unchanged.
 * The dialog closes only on Cancel or after a valid edit has been passed to the listener.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.QueEditDataModel;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Edits one question's marks for a correct answer, marks for a wrong answer (as stored, so a
 * penalty is negative) and whether partial marks are allowed. The listener gets a new item with
 * those values and whether they apply to the whole section of the question.
 */
public class QueEditDialog {

    public interface Listener {
        void onQuestionEdited(QueEditDataModel queEditDataModel, boolean selectAll);
    }

    public Context context;
    public Listener listener;
    public QueEditDataModel item;

    public QueEditDialog(Context context, Listener listener, QueEditDataModel item) {
        this.context = context;
        this.listener = listener;
        this.item = item;
    }

    public final AlertDialog show() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_que_edit, null);
        ((TextView) dialogView.findViewById(R.id.textView_queEditTitle)).setText(context.getString(R.string.que_no) + " " + item.getTag() + "  (" + item.getText() + " / " + item.getName() + ")");
        final EditText correctEdit = dialogView.findViewById(R.id.editText_correctMarks);
        final EditText incorrectEdit = dialogView.findViewById(R.id.editText_incorrectMarks);
        final CheckBox partialCheck = dialogView.findViewById(R.id.checkBox_partial);
        final CheckBox sectionCheck = dialogView.findViewById(R.id.checkBox_applySection);
        correctEdit.setText("" + item.getX());
        incorrectEdit.setText("" + item.getY());
        partialCheck.setChecked(item.isEditable());
        builder.setView(dialogView);
        // No listener is given here because a builder button always dismisses the dialog; Set gets
        // its own click handler in onShow, where it can keep the dialog open on bad input.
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
                // The positive button exists only once the dialog is shown, which is why it is
                // fetched in the show listener.
                Button setButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        double correctMarks;
                        double incorrectMarks;
                        try {
                            // Both fields are trimmed and parsed as doubles, so values such as 2.5
                            // or -0.25 are accepted; an empty or non-numeric field throws, and a
                            // toast appears while the dialog stays open.
                            correctMarks = Double.parseDouble(correctEdit.getText().toString().trim());
                            incorrectMarks = Double.parseDouble(incorrectEdit.getText().toString().trim());
                        } catch (NumberFormatException e) {
                            OmrEvaluatorUtils.showResToast(context, R.string.enter_valid_marks, R.drawable.ic_error, R.drawable.toast_red);
                            return;
                        }
                        QueEditDataModel edited = new QueEditDataModel(item.getType(), item.getText(), item.getName(), item.getRow(),
                                item.getColumn(), item.getSpan(), correctMarks, incorrectMarks, partialCheck.isChecked(), item.getTag());
                        // selectAll carries the apply-to-section checkbox; what to do with the
                        // rest of the section is left to the listener.
                        listener.onQuestionEdited(edited, sectionCheck.isChecked());
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }
}
