/*
 * Shows a dialog with one caption and one single-line text field per label, and collects the
 * trimmed texts when Set is pressed. show inflates the layout, adds a row for each label, lets
 * bindExtraViews bind any subclass views, and builds the dialog. The Set button's handler is
 * attached only after the dialog is shown, so it can refuse blank input without closing.
 * rowCaption, bindExtraViews and onLabelsEdited are the points a subclass can override. By default
 * the captions read "1.", "2.", … and the edited labels go straight to the callback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Edits a list of labels, one text field each, every text at most maxLength characters. Set
 * passes the edited labels, in the given order, to the callback as a String[]; a blank label
 * keeps the dialog open.
 */
public class LabelEditDialog {
    public Context context;
    public String message;
    public ActionCallback callback;
    public String[] labels;
    public int maxLength;
    /**
     * Holds the text fields in label order; the Set handler reads them by index, so the result
     * lines up with labels.
     */
    public ArrayList<EditText> labelEdits = new ArrayList<>();

    public LabelEditDialog(Context context, String message, ActionCallback callback, String[] labels, int maxLength) {
        this.context = context;
        this.message = message;
        this.callback = callback;
        this.labels = labels;
        this.maxLength = maxLength;
    }

    /**
     * The caption shown before the field of label index i.
     */
    public String rowCaption(int i) {
        // Index 0 gives "1.", so captions count from one.
        return (i + 1) + ".";
    }

    /**
     * Lets a subclass show the extra views of its dialog layout.
     */
    public void bindExtraViews(View dialogView) {
    }

    /**
     * Default handling of a valid edit. A subclass can override it to act on the labels before the
     * callback runs, or instead of it.
     */
    public void onLabelsEdited(String[] editedLabels) {
        callback.onAction(editedLabels);
    }

    public final AlertDialog show() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_labels, null);
        ((TextView) dialogView.findViewById(R.id.textView_labelMessage)).setText(message);
        LinearLayout rows = dialogView.findViewById(R.id.layout_labelRows);
        for (int i = 0; i < labels.length; i++) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            TextView caption = new TextView(context);
            caption.setText(rowCaption(i));
            // A minimum width of three ems gives short captions the same width, so the text fields
            // of the rows start at the same place.
            caption.setMinEms(3);
            row.addView(caption);
            EditText edit = new EditText(context);
            edit.setInputType(InputType.TYPE_CLASS_TEXT);
            edit.setMaxLines(1);
            // TextView applies its filters when text is set, so LengthFilter also cuts an initial
            // label longer than maxLength, not only typed or pasted text.
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            edit.setText(labels[i]);
            // A width of 0 with weight 1 lets the field take all the space the caption leaves in
            // the row.
            row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            rows.addView(row);
            labelEdits.add(edit);
        }
        // Called after the rows are built and before the view goes into the builder, so a subclass
        // sees the complete layout.
        bindExtraViews(dialogView);
        builder.setView(dialogView);
        // The set button is wired once the dialog shows, so a blank label keeps it open.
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
                // getButton gives the button only once the dialog exists and is shown. That is why
                // the click listener is set here rather than through the builder.
                Button setButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                setButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] editedLabels = new String[labelEdits.size()];
                        for (int i = 0; i < editedLabels.length; i++) {
                            // Trimming makes a field that holds only spaces count as blank. The
                            // first blank field shows a toast and returns before the callback,
                            // leaving the dialog open with all edits kept.
                            editedLabels[i] = labelEdits.get(i).getText().toString().trim();
                            if (editedLabels[i].isEmpty()) {
                                OmrEvaluatorUtils.showResToast(context, R.string.enter_valid_label, R.drawable.ic_error, R.drawable.toast_red);
                                return;
                            }
                        }
                        // The labels are handed on before dismiss, so they are delivered while the
                        // dialog is still open.
                        onLabelsEdited(editedLabels);
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
        return dialog;
    }
}
