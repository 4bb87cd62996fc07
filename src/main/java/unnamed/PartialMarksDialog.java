/*
 * Builds the whole dialog in code inside show(). It contains a list of the current partial keys,
 * an AnswerOptionGrid for picking bubbles, a marks field, a radio group for the counting type, an
 * Add link and a whole-section checkbox. Edits change only the partialKeys working list, which the
 * constructor fills from the question's key, and showKeys redraws keyList from that list after
 * each add or remove. Only Save copies the list into optionKey, so Cancel or dismissal leaves the
 * key as it was. show() must run before showKeys, because keyList is created there.
 */
package unnamed;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.PartialAnswerOptionKey;

import java.util.ArrayList;

/**
 * Edits the partial keys of one question's key: lists them (tap one to remove it), adds one from
 * the bubbles chosen, the marks and the way they count (per option, per matrix row, or the exact
 * answer). Save writes the list into the key, tells the listener (isPartial, and whether it goes
 * to every question of the section) and calls the callback.
 */
public class PartialMarksDialog {
    public Context context;
    public AnswerOptionGrid.SelectionListener listener;
    public AnswerOption option;
    public AnswerOptionKey optionKey;
    public LabelProfile labelProfile;
    public ActionCallback callback;
    /**
     * Working list owned by this dialog. On Save it replaces the key's partial list outright; the
     * two are not merged.
     */
    public ArrayList<PartialAnswerOptionKey> partialKeys = new ArrayList<>();
    public LinearLayout keyList;

    public PartialMarksDialog(Context context, AnswerOptionGrid.SelectionListener listener, AnswerOption option, AnswerOptionKey optionKey, LabelProfile labelProfile, ActionCallback callback) {
        this.context = context;
        this.listener = listener;
        this.option = option;
        this.optionKey = optionKey;
        this.labelProfile = labelProfile;
        this.callback = callback;
        // A key with no partial keys starts the dialog with an empty list instead of null.
        if (optionKey.getPartialAnswerOptionKeys() != null) {
            partialKeys.addAll(optionKey.getPartialAnswerOptionKeys());
        }
    }

    public void show() {
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = OmrEvaluatorUtils.dpToPx(16, context);
        content.setPadding(padding, padding, padding, padding);

        keyList = new LinearLayout(context);
        keyList.setOrientation(LinearLayout.VERTICAL);
        content.addView(keyList);
        // Drawn once here so any existing partial keys are listed as soon as the dialog opens.
        showKeys();

        // The bubbles of a new partial key are chosen on a grid of the question's own type
        final AnswerOptionKey newKey = new AnswerOptionKey(optionKey.getType(), optionKey.getQuestionNumber(),
                new boolean[optionKey.getMarkedValues().length], null, optionKey.getSubjectId(), optionKey.getSectionId(), null, optionKey.getPayload());
        // The grid gets no listeners because its selection is only read when Add is tapped.
        // newKey's boolean array matches the length of the question's marked values and starts all
        // false, so the grid opens with nothing selected.
        final AnswerOptionGrid grid = new AnswerOptionGrid(context, newKey, null, null, labelProfile);
        for (Object row : grid.getRows()) {
            content.addView((View) row);
        }

        final EditText marksField = new EditText(context);
        marksField.setHint(R.string.partial_marks_hint);
        // The decimal flag allows values such as 0.5. Without the signed flag the keyboard offers
        // no minus sign.
        marksField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        content.addView(marksField);

        final RadioGroup typeGroup = new RadioGroup(context);
        final RadioButton perOption = radio(typeGroup, R.string.partial_per_option);
        final RadioButton perRow = radio(typeGroup, R.string.partial_per_row);
        radio(typeGroup, R.string.partial_exact);
        // Per-row counting is offered only for MATRIX questions. Per option is checked by default,
        // so the hidden per-row button can never end up selected.
        perRow.setVisibility(optionKey.getType() == AnswerOption.AnswerOptionType.MATRIX ? View.VISIBLE : View.GONE);
        perOption.setChecked(true);
        content.addView(typeGroup);

        TextView addButton = new TextView(context);
        addButton.setText(R.string.partial_add);
        addButton.setTextColor(context.getResources().getColor(R.color.colorPrimary, null));
        addButton.setPadding(0, padding / 2, 0, padding / 2);
        addButton.setOnClickListener(v -> {
            double marks;
            try {
                // An empty or malformed field throws here, so nothing is added and the error is
                // shown on the field itself.
                marks = Double.parseDouble(marksField.getText().toString());
            } catch (NumberFormatException e) {
                marksField.setError(context.getString(R.string.enter_valid_number));
                return;
            }
            // The exact-answer choice maps to a null type. For example, checking per row gives
            // Constants.PARTIAL_PER_ROW, and checking the third button gives null.
            String type = perOption.isChecked() ? Constants.PARTIAL_PER_OPTION : perRow.isChecked() ? Constants.PARTIAL_PER_ROW : null;
            // Type, question number, subject, section and payload are copied from the main key, so
            // each partial key describes the same question with its own bubbles and marks.
            partialKeys.add(new PartialAnswerOptionKey(optionKey.getType(), optionKey.getQuestionNumber(), grid.getSelectedStates(),
                    optionKey.getSubjectId(), optionKey.getSectionId(), marks, optionKey.getPayload(), null, type));
            // Resetting the grid and the field lets the next partial key be entered from scratch.
            // The checked counting type stays as it was.
            grid.clearSelection();
            marksField.setText("");
            showKeys();
        });
        content.addView(addButton);

        final CheckBox wholeSection = new CheckBox(context);
        wholeSection.setText(R.string.partial_apply_section);
        content.addView(wholeSection);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(content);
        new AlertDialog.Builder(context)
                .setTitle(R.string.partial_marks)
                .setView(scrollView)
                .setNegativeButton(R.string.partial_cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.partial_save, (dialog, which) -> {
                    // The key is updated before the listener and callback run, so both see the new
                    // partial list already in place.
                    optionKey.setPartialAnswerOptionKeys(partialKeys);
                    if (listener != null) {
                        // true marks the result as partial. The checkbox tells the listener
                        // whether to apply these keys to every question of the section.
                        listener.onSelectionChanged(new MarkingResult(optionKey.getQuestionNumber(), true, null, null, partialKeys), wholeSection.isChecked());
                    }
                    if (callback != null) {
                        callback.onAction(partialKeys);
                    }
                })
                .show();
    }

    /**
     * Buttons are added in call order, so the choices appear as per option, per row, then exact.
     */
    private RadioButton radio(RadioGroup group, int text) {
        RadioButton button = new RadioButton(context);
        button.setText(text);
        group.addView(button);
        return button;
    }

    /** One line per partial key: its bubbles and marks; a tap removes it. */
    private void showKeys() {
        // Clearing first keeps exactly one line per key. Without this, every add or remove would
        // append a second copy of the list.
        keyList.removeAllViews();
        for (final PartialAnswerOptionKey key : partialKeys) {
            TextView line = new TextView(context);
            line.setText(AnswerCodec.partialKeyToString(key, labelProfile) + " : " + key.getPartialMarks());
            line.setOnClickListener(v -> {
                // The key captured by this line is removed, and the list is then redrawn from
                // partialKeys.
                partialKeys.remove(key);
                showKeys();
            });
            keyList.addView(line);
        }
    }
}
