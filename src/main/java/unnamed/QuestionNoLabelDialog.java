package unnamed;

import android.content.Context;

/**
 * Edits the printed label of each question number: the field of question n holds its label.
 */
public class QuestionNoLabelDialog extends LabelEditDialog {

    public QuestionNoLabelDialog(Context context, String message, ActionCallback callback, String[] labels, int maxLength) {
        super(context, message, callback, labels, maxLength);
    }

    @Override
    public String rowCaption(int i) {
        return "Q " + (i + 1);
    }
}
