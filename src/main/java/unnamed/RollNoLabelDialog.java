/*
 * Extends LabelEditDialog with a spinner of the digits 0 to 9 for the roll start digit, shown in a
 * layout that bindExtraViews makes visible. The base class is given a null listener. Edits come
 * back through onLabelsEdited, which passes the spinner's position and the edited labels to this
 * class's own listener.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.alveto.omrevaluator.R;

/**
 * Edits the ten roll digit labels and the digit the roll column starts with (the label index
 * printed in its top row).
 */
public class RollNoLabelDialog extends LabelEditDialog {

    public interface OnLabelsSetListener {
        void onLabelsSet(int rollStartDigit, String[] labels);
    }

    public OnLabelsSetListener listener;
    public int rollStartDigit;
    public Spinner startDigitSpinner;

    public RollNoLabelDialog(Context context, String message, OnLabelsSetListener listener, String[] labels, int rollStartDigit, int maxLength) {
        super(context, message, null, labels, maxLength);
        this.listener = listener;
        this.rollStartDigit = rollStartDigit;
    }

    @Override
    public void bindExtraViews(View dialogView) {
        dialogView.findViewById(R.id.layout_rollStartDigit).setVisibility(View.VISIBLE);
        startDigitSpinner = dialogView.findViewById(R.id.spinner_rollStartDigit);
        String[] digits = new String[10];
        for (int i = 0; i < 10; i++) {
            digits[i] = "" + i;
        }
        startDigitSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.spinner_item, digits));
        // Spinner positions equal their digits, so rollStartDigit must lie in 0 to 9 to select a
        // valid entry.
        startDigitSpinner.setSelection(rollStartDigit);
    }

    @Override
    public void onLabelsEdited(String[] editedLabels) {
        // The selected position is reported as the digit, so position 3 means 3; bindExtraViews
        // must have run first, or the spinner is still null.
        listener.onLabelsSet(startDigitSpinner.getSelectedItemPosition(), editedLabels);
    }
}
