/*
 * Builds the Android views for one question's answer cells from an answer key, tracks which cells
 * are marked, and reports changes to a SelectionListener. Each constructor copies the key's marked
 * values into selectedStates. It then calls buildLayout, which picks a builder by answer type;
 * each builder appends row layouts to rows, and the cell builders fill optionViews so that each
 * view's position equals its index in selectedStates. A cell click toggles that shared array,
 * restyles every cell and notifies the listener. In the editable decimal mode two text fields
 * replace the cells, and their validated range is reported as JSON instead.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.DecimalOptionPayload;
import com.alveto.omrevaluator.templateui.models.DecimalRange;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.MatrixOptionPayload;
import com.alveto.omrevaluator.templateui.models.NumericalOptionPayload;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;

/**
 * A Class to handle the rendering of answer options in grid
 */
public class AnswerOptionGrid {

    /**
     * Row layouts in display order; each builder appends to it, so rows from the type builder come
     * first and the optional partial-marks button row comes last.
     */
    public ArrayList rows = new ArrayList<>();
    public AnswerOption option;
    /**
     * Cell edge in dp, converted to pixels by each builder; it is read only while the constructor
     * builds the views, so changing it later does not resize existing cells.
     */
    public int optionSize = 32;
    /**
     * Width in dp of the leading label cell that shows the question number.
     */
    public int labelWidth = 40;
    public Context context;
    public AnswerOptionKey optionKey;
    public SelectionListener listener;
    /**
     * Chooses between the digit grid and the two range fields for DECIMAL keys, so each
     * constructor assigns it before calling buildLayout.
     */
    public boolean readOnly = false;
    /**
     * Cell views indexed by sub-index; stays null for the editable decimal layout, where no cells
     * are built.
     */
    public OptionCellView[] optionViews;
    /**
     * Marked state per cell, sharing indexes with optionViews; updateOptionStyles styles nothing
     * unless both arrays have the same length.
     */
    public boolean[] selectedStates;
    /**
     * Lower and upper bound inputs, set only by the editable decimal builder; null otherwise.
     */
    public EditText[] rangeFields;
    public LabelProfile labelProfile;


    /**
     * Constructor to create answer option grid from scanned answer values
     *
     * @param context Context used to build the views
     * @param option  Answer option definition
     */
    public AnswerOptionGrid(Context context, AnswerValue answerValue, AnswerOption option, SelectionListener listener, LabelProfile labelProfile) {
        // Read-only grid: decimal answers are shown as the digit grid and the stored marks are
        // styled, with no range fields.
        this.context = context;
        this.optionKey = new AnswerOptionKey(answerValue);
        this.listener = listener;
        this.option = option;
        this.labelProfile = labelProfile;
        // Must precede buildLayout, because addDecimalRange branches on this flag.
        readOnly = true;
        selectedStates = AnswerCodec.cloneMarks(optionKey.getMarkedValues());
        // optionClickListener is a field initializer, so it already holds the lambda here; Java
        // runs field initializers before the constructor body.
        buildLayout(context, optionKey, option, optionClickListener, labelProfile);
        updateOptionStyles(optionViews, selectedStates);

    }

    /**
     * Editable grid built from an answer key, where decimal answers are entered as a lower and
     * upper bound.
     */
    public AnswerOptionGrid(Context context, AnswerOptionKey optionKey, AnswerOption option, SelectionListener listener, LabelProfile labelProfile) {
        this.context = context;
        this.optionKey = optionKey;
        this.listener = listener;
        this.option = option;
        this.labelProfile = labelProfile;
        readOnly = false;
        selectedStates = AnswerCodec.cloneMarks(optionKey.getMarkedValues());
        buildLayout(context, optionKey, option, optionClickListener, labelProfile);
        // Editable decimal layouts have no cells, so the stored range is written into the text
        // fields instead; a null payload leaves both fields empty.
        if (optionKey.getType() == AnswerOption.AnswerOptionType.DECIMAL) {
            // Setting the text fires the fields' watchers, so a stored valid range is reported to
            // the listener once during construction.
            setDecimalRange(rangeFields, optionKey.getMarkedPayload());
        } else {
            updateOptionStyles(optionViews, selectedStates);
        }

    }

    /**
     * Shared click handler for every answer cell; the cell's sub-index picks the entry of
     * selectedStates to flip.
     */
    public View.OnClickListener optionClickListener = (View v) -> {
        OptionCellView cellView = (OptionCellView) v;
        int qNo = cellView.getQuestionNo();
        int sIndex = cellView.getSubIndex();
        // Toggling lets several cells be marked at once; there is no single-choice rule here. A
        // cell whose sub-index is beyond selectedStates throws.
        selectedStates[sIndex] = !selectedStates[sIndex];
        updateOptionStyles(optionViews, selectedStates);
        // The listener receives selectedStates itself, not the clone that getSelectedStates
        // returns.
        if (listener != null)
            listener.onSelectionChanged(new MarkingResult(qNo, false, selectedStates, null, null), false);
    };

    /**
     * One row: a fixed-width label showing the question number, then a wrapping flex grid with one
     * clickable cell per label from the label profile.
     */
    private void addOptionRow(Context context, AnswerOptionKey option, View.OnClickListener optionClickListener,LabelProfile labelProfile) {
        int padding = OmrEvaluatorUtils.dpToPx(8, context);
        int size = OmrEvaluatorUtils.dpToPx(optionSize, context);
        LinearLayout layout = new LinearLayout(context);

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(size, size);
        cellParams.setMargins(padding, padding, padding, padding);

        int labelSize = OmrEvaluatorUtils.dpToPx(labelWidth, context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, size);
        labelParams.setMargins(padding, padding, padding, padding);
        OptionCellView cellView = new OptionCellView(context);
        cellView.setText("" + (option.getQuestionNumber()));
        cellView.setTextColor(Color.BLACK);
        layout.addView(cellView, labelParams);
        cellView.setGravity(Gravity.CENTER);

        FlexboxLayout grid = new FlexboxLayout(context);
        grid.setFlexDirection(FlexDirection.ROW);
        grid.setFlexWrap(FlexWrap.WRAP);
        FlexboxLayout.LayoutParams fParams = new FlexboxLayout.LayoutParams(size,size);
        fParams.setMargins(padding, padding, padding, padding);
        // The label count sets the cell count, so selectedStates from the key must have this same
        // length for styling to apply.
        String optionLabels[] = labelProfile.getOptionLabels(option);
        optionViews = new OptionCellView[optionLabels.length];

        // Sub-index i equals the array position, so a click on cell i toggles selectedStates[i].
        for (int i = 0; i < optionLabels.length; i++) {
            optionViews[i] = new OptionCellView(context);
            optionViews[i].setQuestionNo(option.getQuestionNumber());
            optionViews[i].setSubIndex(i);
            optionViews[i].setOnClickListener(optionClickListener);
            optionViews[i].setText(optionLabels[i]);
            optionViews[i].setGravity(Gravity.CENTER);
            grid.addView(optionViews[i], fParams);
        }

        // Zero width with weight 1 lets the flex grid take all width left after the label, so
        // cells wrap onto new lines instead of overflowing.
        LinearLayout.LayoutParams l2Params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        l2Params.weight = 1;
        layout.addView(grid, l2Params);
        rows.add(layout);

    }

    /**
     * Dispatches on the key's answer type. Every fixed-choice type from three to ten options
     * shares addOptionRow, because the label profile supplies the per-type labels. Types not
     * listed build nothing.
     */
    private void buildLayout(Context context, AnswerOptionKey ansKey, AnswerOption ansOption, View.OnClickListener optionClickListener, LabelProfile labelProfile) {
        switch (ansKey.getType()) {
            case FOUROPTION:
                addOptionRow(context, ansKey, optionClickListener,labelProfile);
                break;
            case FIVEOPTION:
                addOptionRow(context, ansKey, optionClickListener,labelProfile);
                break;
            case SIXOPTION:
                addOptionRow(context, ansKey, optionClickListener,labelProfile);
                break;
            case EIGHTOPTION:
                addOptionRow(context, ansKey, optionClickListener,labelProfile);
                break;
            case TENOPTION:
                addOptionRow(context, ansKey, optionClickListener,labelProfile);
                break;
            case THREEOPTION:
                addOptionRow(context, ansKey, optionClickListener,labelProfile);
                break;
            case TRUEORFALSE:
                addTrueFalseRow(context, ansKey, optionClickListener,labelProfile);
                break;
            case MATRIX:
                addMatrixRows(context, ansKey, optionClickListener,labelProfile);
                break;
            case NUMARICAL:
                addNumericalOptions(context, ansKey, optionClickListener,labelProfile);
                break;
            case DECIMAL:
                addDecimalRange(context, ansKey, optionClickListener,labelProfile);
                break;

            default:
                break;
        }

        // Appended after the type rows, so the button always sits below the answer cells.
        if(ansOption!=null&&ansOption.partialAllowed)
            rows.add(createPartialMarksButton(ansOption,ansKey,labelProfile));

    }


    /**
     * In editable mode this builds two rows, each with a relation sign and a number field for the
     * lower (>=) and upper (<=) bound.
     */
    private void addDecimalRange(Context context, AnswerOptionKey option, View.OnClickListener optionClickListener,LabelProfile labelProfile) {
        // Read-only grids show the scanned bubbles rather than typed bounds.
        if (this.readOnly) {
            addDecimalDigits(context, option, optionClickListener,labelProfile);
            return;
        }

        int padding = OmrEvaluatorUtils.dpToPx(8, context);
        int size = OmrEvaluatorUtils.dpToPx(optionSize, context);
        int labelSize = OmrEvaluatorUtils.dpToPx(labelWidth, context);

        rangeFields = new EditText[2];
        for (int i = 0; i < 2; i++) {
            LinearLayout layout = new LinearLayout(context);

            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, size);
            labelParams.setMargins(padding, padding, padding, padding);
            OptionCellView cellView = new OptionCellView(context);
            // Only the first row shows the question number, so the two rows read as one question.
            if (i == 0)
                cellView.setText("" + option.getQuestionNumber());
            else
                cellView.setText("");

            cellView.setTextColor(Color.BLACK);
            layout.addView(cellView, labelParams);
            cellView.setGravity(Gravity.CENTER);

            FlexboxLayout grid = new FlexboxLayout(context);
            grid.setFlexDirection(FlexDirection.ROW);
            grid.setFlexWrap(FlexWrap.WRAP);
            FlexboxLayout.LayoutParams fParams = new FlexboxLayout.LayoutParams(size, size);
            fParams.setMargins(padding, padding, padding, padding);

            TextView label = new TextView(context);
            label.setGravity(Gravity.CENTER);
            if (i == 0) {
                label.setText(">=");
            } else {
                label.setText("<=");
            }
            grid.addView(label, fParams);


            // The number field is four cells wide, so ten characters fit without wrapping.
            fParams = new FlexboxLayout.LayoutParams(size * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
            fParams.setMargins(padding, padding, padding, padding);


            rangeFields[i] = new EditText(context);
            // Every keystroke revalidates both fields; the listener hears only when the whole
            // range parses and is ordered.
            rangeFields[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    notifyDecimalChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // Allows a sign and a decimal point, so bounds such as -2.5 can be typed.
            rangeFields[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            rangeFields[i].setGravity(Gravity.CENTER);
            rangeFields[i].setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            grid.addView(rangeFields[i], fParams);

            LinearLayout.LayoutParams l2Params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            l2Params.weight = 1;
            layout.addView(grid, l2Params);
            rows.add(layout);
        }
    }

    /**
     * Read-only decimal layout: one column per digit position and one row per digit symbol, plus
     * an optional minus row. Cells are numbered row by row.
     */
    private void addDecimalDigits(Context context, AnswerOptionKey option, View.OnClickListener optionClickListener,LabelProfile labelProfile) {
        int padding = OmrEvaluatorUtils.dpToPx(8, context);
        int size = OmrEvaluatorUtils.dpToPx(optionSize, context);

        DecimalOptionPayload payload = BitmapScaler.parseDecimalPayload(option.getPayload());

        // Ten rows for the digit symbols, plus a first row for the decimal point when allowed.
        int rowsCount = 10;
        if (payload.decimalAllowed)
            rowsCount = 11;

        // Example: 3 digits with a decimal point gives 3 × 11 = 33 cells, and a minus sign adds
        // one, for 34.
        int optionsCount = (payload.digits) * rowsCount;
        if (payload.hasNegetive)
            optionsCount++;

        optionViews = new OptionCellView[optionsCount];

        // The minus row comes first on screen, but its cell is stored at the last index (33 in the
        // example above) so digit indexes start at zero.
        if (payload.hasNegetive) {
            LinearLayout layout = new LinearLayout(context);

            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(size, size);
            cellParams.setMargins(padding, padding, padding, padding);

            int labelSize = OmrEvaluatorUtils.dpToPx(labelWidth, context);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, size);
            labelParams.setMargins(padding, padding, padding, padding);
            OptionCellView cellView1 = new OptionCellView(context);
            layout.addView(cellView1, labelParams);


            FlexboxLayout grid = new FlexboxLayout(context);
            grid.setFlexDirection(FlexDirection.ROW);
            grid.setFlexWrap(FlexWrap.WRAP);
            FlexboxLayout.LayoutParams fParams = new FlexboxLayout.LayoutParams(size, size);
            fParams.setMargins(padding, padding, padding, padding);

            // The minus sign cell takes the last index
            OptionCellView cell = new OptionCellView(context);
            cell.setText("-");
            cell.setTextColor(Color.BLACK);
            cell.setGravity(Gravity.CENTER);
            cell.setSubIndex(optionViews.length - 1);
            cell.setOnClickListener(optionClickListener);
            cell.setQuestionNo(option.getQuestionNumber());
            optionViews[optionViews.length - 1] = cell;
            grid.addView(cell, fParams);

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.weight = 1;
            layout.addView(grid, lParams);
            rows.add(layout);
        }

        // When a decimal point is allowed, the labels become "." followed by the ten digit labels,
        // so row 0 is the point row; the profile must give at least ten labels.
        String digits[] = labelProfile.getNumericalOptionLabels();
        String decimalDigits[] = new String[rowsCount];
        if (payload.decimalAllowed) {
            decimalDigits[0] = ".";
            int i = 0;
            for (i = 0; i < 10; i++) {
                decimalDigits[i + 1] = digits[i];
            }
            digits = decimalDigits;

        }

        // Only the first digit row gets the question number in its label cell; the others stay
        // blank for alignment.
        for (int i = 0; i < digits.length; i++) {


            LinearLayout layout = new LinearLayout(context);

            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(size, size);
            cellParams.setMargins(padding, padding, padding, padding);

            int labelSize = OmrEvaluatorUtils.dpToPx(labelWidth, context);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, size);
            labelParams.setMargins(padding, padding, padding, padding);
            OptionCellView cellView = new OptionCellView(context);
            if (i == 0) {
                cellView.setText("" + (option.getQuestionNumber()));
            }
            cellView.setTextColor(Color.BLACK);
            layout.addView(cellView, labelParams);
            cellView.setGravity(Gravity.CENTER);

            FlexboxLayout grid = new FlexboxLayout(context);
            grid.setFlexDirection(FlexDirection.ROW);
            grid.setFlexWrap(FlexWrap.WRAP);
            FlexboxLayout.LayoutParams fParams = new FlexboxLayout.LayoutParams(size, size);
            fParams.setMargins(padding, padding, padding, padding);

            for (int j = 0; j < payload.digits; j++) {
                // Row-major index: with 3 digits, row 2 (digit label 1 when the point row is
                // present), column 1 is cell 1 + 2 × 3 = 7.
                int k = j + i * payload.digits;
                optionViews[k] = new OptionCellView(context);
                optionViews[k].setQuestionNo(option.getQuestionNumber());
                optionViews[k].setSubIndex(k);
                optionViews[k].setOnClickListener(optionClickListener);
                optionViews[k].setText(digits[i]);
                optionViews[k].setGravity(Gravity.CENTER);
                grid.addView(optionViews[k], fParams);
            }

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.weight = 1;
            layout.addView(grid, lParams);
            rows.add(layout);
        }

    }


    /**
     * Multi-digit numerical layout without a decimal point: ten digit rows, each split into groups
     * of five columns, plus an optional minus row. Each row has fixed-size cells and no flex wrap.
     */
    private void addNumericalDigits(Context context, AnswerOptionKey option, View.OnClickListener optionClickListener,LabelProfile labelProfile) {

        NumericalOptionPayload payload = BitmapScaler.parseNumericalPayload(option.getPayload());

        int padding = OmrEvaluatorUtils.dpToPx(8, context);
        int size = OmrEvaluatorUtils.dpToPx(optionSize, context);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(size, size);
        cellParams.setMargins(padding, padding, padding, padding);

        int labelSize = OmrEvaluatorUtils.dpToPx(labelWidth, context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, size);
        labelParams.setMargins(padding, padding, padding, padding);


        // Example: 7 digits give 70 cells; a minus sign makes 71, with the minus at index 70.
        int optionsCount = (payload.digits) * 10;
        if (payload.hasNegetive)
            optionsCount++;

        optionViews = new OptionCellView[optionsCount];
        // The minus row holds five cells so it lines up with the digit rows; only the second one
        // is clickable and registered in optionViews.
        if (payload.hasNegetive) {
            LinearLayout layout = new LinearLayout(context);
            OptionCellView cellView = new OptionCellView(context);
            cellView.setText(" ");
            layout.addView(cellView, labelParams);
            cellView.setTextColor(Color.BLACK);
            cellView.setGravity(Gravity.CENTER);
            for (int j = 0; j < 5; j++) {
                OptionCellView cell = new OptionCellView(context);
                if (j == 1) {
                    cell.setText("-");
                    cell.setTextColor(Color.BLACK);
                    cell.setGravity(Gravity.CENTER);
                    cell.setSubIndex(optionViews.length - 1);
                    cell.setOnClickListener(optionClickListener);
                    cell.setQuestionNo(option.getQuestionNumber());
                    optionViews[optionViews.length - 1] = cell;
                }
                layout.addView(cell, cellParams);
            }
            rows.add(layout);
        }

        String digits[] = labelProfile.getNumericalOptionLabels();
        // Digit columns are laid out in groups of five per row
        int gCount = ((payload.digits - 1) / 5) + 1;
        // With 7 digits, gCount is (6 / 5) + 1 = 2, so each digit symbol gets two stacked rows.
        // The second row holds columns 5 and 6, followed by three blank filler cells.
        for (int i = 0; i < 10; i++) {
            for (int j = 0; j < gCount; j++) {
                LinearLayout layout = new LinearLayout(context);
                OptionCellView cellView = new OptionCellView(context);
                cellView.setText(" ");
                if (j == 0 && i == 0) {
                    cellView.setText("" + (option.getQuestionNumber()));
                }


                layout.addView(cellView, labelParams);
                cellView.setTextColor(Color.BLACK);
                cellView.setGravity(Gravity.CENTER);

                for (int k = 0; k < 5; k++) {

                    OptionCellView cell = new OptionCellView(context);
                    int index = k + j * 5;
                    // Cells past the last digit column stay as unclickable padding and are not
                    // stored in optionViews.
                    if (index < payload.digits) {
                        cell.setQuestionNo(option.getQuestionNumber());
                        // The sub-index follows the row-major digit order, not screen order. With
                        // 7 digits, digit row 3, column 6 is 6 + 3 × 7 = 27.
                        cell.setSubIndex(index + i * (payload.digits));
                        cell.setOnClickListener(optionClickListener);
                        cell.setText(digits[i]);
                        optionViews[(index + i * (payload.digits))] = cell;
                    }
                    layout.addView(cell, cellParams);
                    cell.setGravity(Gravity.CENTER);
                }

                rows.add(layout);
            }
        }


    }


    /**
     * Matrix layout: one row per primary option, labelled with the question number plus that
     * option's primary label, holding one cell per secondary option.
     */
    private void addMatrixRows(Context context, AnswerOptionKey option, View.OnClickListener optionClickListener,LabelProfile labelProfile) {

        int padding = OmrEvaluatorUtils.dpToPx(8, context);
        int size = OmrEvaluatorUtils.dpToPx(optionSize, context);
        MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(option.getPayload());
        // A 4 × 5 matrix is used when the key's payload cannot be parsed to a matrix.
        int xAxis = 4, yAxis = 5;
        if (payload != null) {
            xAxis = payload.primaryOptions;
            yAxis = payload.secondaryOptions;
        }
        // The label arrays from the profile must have at least as many entries as the axes, or the
        // loops below throw.
        optionViews = new OptionCellView[xAxis * yAxis];
        String[] xAxisLabels = labelProfile.getMatrixPrimary();
        String[] yAxisLabels = labelProfile.getMatrixSecondary();
        for (int i = 0; i < xAxis; i++) {
            LinearLayout layout = new LinearLayout(context);

            LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(size, size);
            cellParams.setMargins(padding, padding, padding, padding);

            int labelSize = OmrEvaluatorUtils.dpToPx(labelWidth, context);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, size);
            labelParams.setMargins(padding, padding, padding, padding);

            OptionCellView cellView = new OptionCellView(context);
            // For question 5 this label reads "5" followed by the row's primary label.
            cellView.setText("" + option.getQuestionNumber() + xAxisLabels[i]);

            cellView.setTextColor(Color.BLACK);
            layout.addView(cellView, labelParams);
            cellView.setGravity(Gravity.CENTER);


            FlexboxLayout grid = new FlexboxLayout(context);
            grid.setFlexDirection(FlexDirection.ROW);
            grid.setFlexWrap(FlexWrap.WRAP);
            FlexboxLayout.LayoutParams fParams = new FlexboxLayout.LayoutParams(size, size);
            fParams.setMargins(padding, padding, padding, padding);

            for (int j = 0; j < yAxis; j++) {
                // Row-major index: in the default 4 × 5 matrix, row 2, column 3 is cell 3 + 2 × 5
                // = 13.
                int k = j + i * yAxis;
                optionViews[k] = new OptionCellView(context);
                optionViews[k].setQuestionNo(option.getQuestionNumber());
                optionViews[k].setSubIndex(k);
                optionViews[k].setOnClickListener(optionClickListener);
                optionViews[k].setText(yAxisLabels[j]);
                optionViews[k].setGravity(Gravity.CENTER);
                grid.addView(optionViews[k], fParams);
            }

            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.weight = 1;
            layout.addView(grid, lParams);
            rows.add(layout);
        }
    }

    /**
     * A single-digit numerical answer with no sign is shown as ten digit cells in two rows of
     * five. Any other numerical payload goes to the multi-digit builder.
     */
    private void addNumericalOptions(Context context, AnswerOptionKey option, View.OnClickListener optionClickListener,LabelProfile labelProfile) {

        NumericalOptionPayload payload = BitmapScaler.parseNumericalPayload(option.getPayload());
        // A null payload also takes this single-digit path.
        if ((payload != null) && (payload.hasNegetive || payload.digits > 1)) {
            addNumericalDigits(context, option, optionClickListener,labelProfile);
            return;
        }
        int padding = OmrEvaluatorUtils.dpToPx(8, context);
        int size = OmrEvaluatorUtils.dpToPx(optionSize, context);
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(size, size);
        cellParams.setMargins(padding, padding, padding, padding);

        int labelSize = OmrEvaluatorUtils.dpToPx(labelWidth, context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, size);
        labelParams.setMargins(padding, padding, padding, padding);

        // Always ten cells, one per digit label, so the key's marked values must have ten entries
        // to be styled.
        optionViews = new OptionCellView[10];

        String digits[] = labelProfile.getNumericalOptionLabels();
        for (int i = 0; i < 2; i++) {
            LinearLayout layout = new LinearLayout(context);
            OptionCellView cellView = new OptionCellView(context);
            if (i == 0) {
                cellView.setText("" + (option.getQuestionNumber()));
            } else if (i == 1) {
                cellView.setText(" ");
            }
            layout.addView(cellView, labelParams);
            cellView.setTextColor(Color.BLACK);
            cellView.setGravity(Gravity.CENTER);

            for (int j = 0; j < 5; j++) {
                // Row 0 holds digit labels 0–4 and row 1 holds labels 5–9, so the index equals the
                // digit label's position.
                int index = j + i * 5;
                OptionCellView cell = new OptionCellView(context);
                cell.setQuestionNo(option.getQuestionNumber());
                cell.setSubIndex(index);
                cell.setOnClickListener(optionClickListener);
                cell.setText(digits[index]);
                optionViews[index] = cell;
                layout.addView(cell, cellParams);
                cell.setGravity(Gravity.CENTER);
            }

            rows.add(layout);
        }


    }

    /**
     * True/false row: a fixed-width label, two answer cells and one empty cell.
     */
    private void addTrueFalseRow(Context context, AnswerOptionKey option, View.OnClickListener optionClickListener,LabelProfile labelProfile) {
        LinearLayout layout = new LinearLayout(context);
        int padding = OmrEvaluatorUtils.dpToPx(8, context);
        int size = OmrEvaluatorUtils.dpToPx(optionSize, context);

        optionViews = new OptionCellView[2];
        OptionCellView cellView = new OptionCellView(context);
        cellView.setText("" + (option.getQuestionNumber()));
        cellView.setTextColor(Color.BLACK);

        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, size);
        cellParams.setMargins(padding, padding, padding, padding);

        int labelSize = OmrEvaluatorUtils.dpToPx(labelWidth, context);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(labelSize, size);
        labelParams.setMargins(padding, padding, padding, padding);

        // These params have wrap-content width with weight 2, and the two answer cells and the
        // trailing empty cell all use them. The three share the width left after the label, so
        // each answer cell takes about a third.
        cellParams.weight = 2;
        layout.addView(cellView, labelParams);
        cellView.setGravity(Gravity.CENTER);

        for (int i = 0; i < 2; i++) {
            optionViews[i] = new OptionCellView(context);
            optionViews[i].setQuestionNo(option.getQuestionNumber());
            optionViews[i].setSubIndex(i);
            optionViews[i].setOnClickListener(optionClickListener);
            // The profile must supply at least two labels; index 0 is the first cell and index 1
            // the second.
            String[] trueFalseLabel = labelProfile.getTrueOrFalseLabel();
            optionViews[i].setText(trueFalseLabel[i]);
            optionViews[i].setGravity(Gravity.CENTER);
            layout.addView(optionViews[i], cellParams);
        }

        OptionCellView cellView2 = new OptionCellView(context);
        layout.addView(cellView2, cellParams);
        rows.add(layout);
    }

    /**
     * Returns a copy of the selected states
     */

    public boolean[] getSelectedStates() {
        // The copy lets callers read marks without changing the grid's own state.
        return AnswerCodec.cloneMarks(selectedStates);
    }

    /**
     * Returns decimal range as per user selection
     *
     * @return the range as JSON, or null if the input is not valid
     */

    public String getDecimalRangeValue() {

        // Only DECIMAL keys have a range; other types return null without touching any field.
        if (optionKey.getType() != AnswerOption.AnswerOptionType.DECIMAL)
            return null;

        try {
            // Blank fields are rejected first, with the error shown on the first empty field
            // found.
            for (int i = 0; i < rangeFields.length; i++) {
                if (rangeFields[i].getText().toString().length() < 1) {
                    rangeFields[i].setError(context.getString(R.string.enter_valid_number));
                    return null;
                }
            }

            // A field holding only "-" or "." passes the blank check but fails here, and the catch
            // below marks both fields.
            double val1 = Double.parseDouble(rangeFields[0].getText().toString());
            double val2 = Double.parseDouble(rangeFields[1].getText().toString());
            // An equal lower and upper bound is accepted; only an inverted pair is rejected, with
            // the error on the lower field.
            if (val2 < val1) {
                rangeFields[0].setError(context.getString(R.string.msg_enter_valid_range));
                return null;
            }
            // Errors from an earlier failed check are cleared once the range is valid.
            rangeFields[0].setError(null);
            rangeFields[1].setError(null);
            DecimalRange decimalRange = new DecimalRange(val1, val2);
            Gson mapper = new Gson();
            String value = mapper.toJson(decimalRange);
            return value;

        } catch (Exception e) {
            // Also reached when rangeFields is null, as in a read-only decimal grid; the calls
            // here then throw again and propagate.
            rangeFields[0].setError(context.getString(R.string.enter_valid_number));
            rangeFields[1].setError(context.getString(R.string.enter_valid_number));
        }
        return null;
    }

    /**
     * Returns the list of rows in the grid
     */
    public ArrayList getRows() {
        // Returns the list itself, so callers see any row added later.
        return rows;
    }

    /**
     * Builds the button to add or edit partial marks
     *
     * @return layout holding the button
     */
    private LinearLayout createPartialMarksButton(AnswerOption option, AnswerOptionKey optionKey,LabelProfile labelProfile) {
        // Right-aligned row holding a single text button that opens the partial-marks dialog.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.END);
        TextView textView = new TextView(context);
        textView.setText(context.getString(R.string.msg_add_partial_marks));
        // The caption reads as an edit action when the key already has partial answer keys, and as
        // an add action otherwise.
        if (optionKey.getPartialAnswerOptionKeys() != null && optionKey.getPartialAnswerOptionKeys().size() > 0) {
            textView.setText(context.getString(R.string.msg_edit_partial_marks));
        }
        // Invoked by the dialog; it recomputes the caption from the same key, so the button
        // reflects partial keys added or removed there.
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(Object obj) {
                textView.setText(context.getString(R.string.msg_add_partial_marks));
                if (optionKey.getPartialAnswerOptionKeys() != null && optionKey.getPartialAnswerOptionKeys().size() > 0) {
                    textView.setText(context.getString(R.string.msg_edit_partial_marks));
                }
            }
        };
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the grid's own listener and key, so its changes act on the same
                // key this grid shows.
                PartialMarksDialog dialog = new PartialMarksDialog(context, listener, option, AnswerOptionGrid.this.optionKey,labelProfile, callback);
                dialog.show();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(OmrEvaluatorUtils.dpToPx(6, context), OmrEvaluatorUtils.dpToPx(0, context), OmrEvaluatorUtils.dpToPx(6, context), OmrEvaluatorUtils.dpToPx(4, context));
        textView.setTextColor(context.getResources().getColor(R.color.colorPrimary,null));
        textView.setBackground(ContextCompat.getDrawable(context,R.drawable.btn_bg_round_boarder_transparent_primary_100));
        textView.setPadding(OmrEvaluatorUtils.dpToPx(10,context),OmrEvaluatorUtils.dpToPx(6,context),OmrEvaluatorUtils.dpToPx(10,context),OmrEvaluatorUtils.dpToPx(6,context));
        textView.setTextSize(14f);
        textView.setLayoutParams(layoutParams);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * Bridge from the range fields to the listener; invalid or incomplete input sends nothing, but
     * the validation still sets field errors as the user types.
     */
    private void notifyDecimalChanged() {

        String val = getDecimalRangeValue();
        if (val != null) {
            if (listener != null)
                listener.onSelectionChanged(new MarkingResult(option.questionNumber, false, null, val, null), false);
        }
    }

    public void clearSelection() {
        // Editable decimal grids are cleared by emptying both fields; the watchers then fire and
        // flag the first empty field. Read-only decimal grids have no fields and fall through to
        // clearing the marks.
        if (optionKey.getType() == AnswerOption.AnswerOptionType.DECIMAL && rangeFields != null) {
            setDecimalRange(rangeFields, null);
            return;
        }

        // The array is cleared in place, and the listener is not notified here.
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = false;
        }

        updateOptionStyles(optionViews, selectedStates);
    }

    private void updateOptionStyles(OptionCellView[] views, boolean[] selectedValues) {

        // Views and marks are matched by index, so a length mismatch (such as no cells in editable
        // decimal mode) leaves the styling untouched.
        if(views==null||selectedValues==null||views.length!=selectedValues.length)
        return;

        // Each cell is restyled on every call, so unmarked cells lose any earlier selected look.
        for (int i = 0; i < views.length; i++) {
            if (selectedValues[i]) {
                views[i].setBackgroundResource(R.drawable.option_select);
                views[i].setTextColor(context.getResources().getColor(R.color.colorWhite));
            } else {
                views[i].setBackgroundResource(R.drawable.cellview_background);
                views[i].setTextColor(context.getResources().getColor(R.color.colorBlack));
            }
        }
    }

    /**
     * A null payload clears both fields. Otherwise the JSON is read into a DecimalRange and each
     * bound is written with string concatenation, so a bound of 2 appears as "2.0".
     */
    private void setDecimalRange(EditText[] fields, String payload) {
        if (payload == null) {
            fields[0].setText("");
            fields[1].setText("");
            return;
        }
        Gson mapper = new Gson();
        DecimalRange decimalRange = (DecimalRange) mapper.fromJson(payload, DecimalRange.class);
        fields[0].setText("" + decimalRange.getLower());
        fields[1].setText("" + decimalRange.getUpper());
    }

    /**
     * Implemented by the screen that hosts the grid; it receives cell marks from clicks or a JSON
     * range from the decimal fields.
     */
    public interface SelectionListener {
        /**
         * Callback will be called when answer option selection changes
         *
         * @param markingResult The selected question and values mark index
         */
        void onSelectionChanged(MarkingResult markingResult, boolean accept);
    }


}
