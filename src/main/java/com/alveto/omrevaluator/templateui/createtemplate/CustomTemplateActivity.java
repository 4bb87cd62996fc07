/*
 * Lets a user lay out a custom answer sheet on a grid of cells: questions built from the template
 * parameters are placed into columns, option-letter and text labels are added, and cells can be
 * erased. A grid-size dialog allocates the parallel cellContents and cellViews arrays, rebuilds
 * the table of CellView buttons and resets every option to unplaced. The mode field, switched by
 * the add, erase and other toolbar actions, decides what a cell click does, while the type and
 * sub-type spinners choose what gets placed. Placing an option sets its row and column and fills
 * one or more cells going down a single column; clearing sets them back to -1. Preview and save
 * both assemble a single-page SheetTemplate2 from the placed options and labels, and save first
 * requires every option to be placed.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.components.ZoomableImageView;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerSheetRenderer;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.MatrixOptionPayload;
import com.alveto.omrevaluator.templateui.models.PageLayout;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.SheetLabel;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.BitmapScaler;
import unnamed.CellContent;
import unnamed.CellView;
import unnamed.DialogHelper;
import unnamed.FullScreenDialog;
import unnamed.GridOptions;
import unnamed.GridSizeDialog;
import unnamed.OmrEvaluatorUtils;

/**
 * Row and column arguments throughout are 1-based, and every array access subtracts one; an option
 * or label covers cells from its starting row downward in one column.
 */
public class CustomTemplateActivity extends BaseActivity {

    /**
     * Alias of this, used from the anonymous listeners and callbacks where this would name the
     * inner object.
     */
    public CustomTemplateActivity activity = this;
    public LabelProfile labelProfile;
    public int columnCount, rowBlockCount; // grid has rowBlockCount * 5 + 1 rows
    /**
     * Exam-set block, kept outside options and created only when the template has more than one
     * exam set; null otherwise.
     */
    public AnswerOption examSetOption;
    /**
     * The ID block comes first, then one entry per question in subject, section and question
     * order; a row and column of -1 mark an option as unplaced.
     */
    public ArrayList<AnswerOption> options;
    /**
     * Every label placed on the grid, including the exam-set and roll labels added alongside those
     * blocks; buildSheetTemplate passes this list into the template as it is.
     */
    public ArrayList<SheetLabel> labels;
    /**
     * Rebuilt by refreshUnplacedOptions. When type position 0 is chosen, sub-type spinner
     * positions index into this list, so the list must be rebuilt together with that spinner's
     * adapter.
     */
    public ArrayList<AnswerOption> unplacedOptions;
    /**
     * Distinct question types for which hasSubTypes holds, offered as option-letter labels when
     * type position 1 is chosen.
     */
    public ArrayList<AnswerOption.AnswerOptionType> optionTypes;
    /**
     * Cell model indexed [row-1][col-1]; a multi-row item puts a CellContent pointing to the same
     * option in each row it covers, and null means the cell is free.
     */
    public CellContent[][] cellContents;
    /**
     * Buttons parallel to cellContents, filled in by buildGridTable.
     */
    public CellView[][] cellViews;
    /**
     * Stamped into every new option and label; nothing in this class changes it from 0.
     */
    public int pageIndex = 0;
    public ImageButton navUpButton;
    public TableLayout sheetTable;
    public LinearLayout eraseGridLayout;
    public LinearLayout addGridLayout;
    public LinearLayout resizeGridLayout;
    public LinearLayout viewLayout;
    public LinearLayout saveLayout;
    public Button clearGridButton;
    public Spinner typeSpinner;
    public Spinner subTypeSpinner;

    /**
     * Decides what a cell click does: ADD places, ERASE clears, OTHER ignores clicks.
     */
    public MODE mode = MODE.OTHER;
    public TemplateParams2 templateParams;

    private void bindViews() {
        navUpButton = findViewById(R.id.imageButton_navUp);
        clearGridButton = findViewById(R.id.button_clear_grid);
        sheetTable = findViewById(R.id.table_customSheet);
        typeSpinner = findViewById(R.id.spinner_type);
        subTypeSpinner = findViewById(R.id.spinner_subType);
        addGridLayout = findViewById(R.id.layout_add_grid);
        eraseGridLayout = findViewById(R.id.layout_erase_grid);
        resizeGridLayout = findViewById(R.id.layout_resize_grid);
        viewLayout = findViewById(R.id.layout_viewLayout);
        saveLayout = findViewById(R.id.layout_saveLayout);
    }

    @Override
    public void onBackPressed() {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                CustomTemplateActivity.super.onBackPressed();
                activity.finish();
            }
        };

        DialogHelper.showDialog(activity, callback, R.string.alert, R.string.msg_goback_delete_custom_layout, R.string.yes, R.string.no,
                0, R.drawable.icon_alerttriangle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_template);
        bindViews();

        if (getIntent().getExtras() != null) {
            labelProfile = (LabelProfile) getIntent().getSerializableExtra("LABEL_PROFILE");
            templateParams = (TemplateParams2) getIntent().getSerializableExtra("TEMPLATE_PARAMS");
            if (labelProfile == null) {
                labelProfile = new LabelProfile(activity);
            }
            populateOptions(templateParams);
            refreshUnplacedOptions();
        }
        updateButtonVisibility();
        bindTypeSpinner();
        bindResizeButton();
        bindAddButton();
        bindEraseButton();

        bindViewButton();
        bindSaveButton();
        bindClearButton();
        bindBackButton();
        // The grid arrays and cell buttons exist only after this dialog's callback runs, so no
        // cell can be clicked before a size is chosen.
        showGridSizer(templateParams);
    }

    /**
     * Clicking any cell of a multi-row item clears the whole item, because every covered cell
     * holds the same value. A free cell does nothing, and any value that is not an AnswerOption is
     * handled as a SheetLabel.
     */
    public final void eraseCellAt(int rowIndex, int colIndex) {
        CellContent cellContent = cellContents[rowIndex - 1][colIndex - 1];
        if (cellContent == null) return;
        Object cellValue = cellContent.value;

        if (cellValue instanceof AnswerOption) {
            AnswerOption option = (AnswerOption) cellValue;
            clearOption(option);
        } else {
            removeLabel((SheetLabel) cellValue);
        }
    }

    /**
     * Dispatches on type to the clear method that mirrors how that type was placed; types without
     * a case are left as they are.
     */
    public final void clearOption(AnswerOption option) {
        switch (option.type) {
            case FIVEOPTION:
            case FOUROPTION:
            case THREEOPTION:
            case TRUEORFALSE:
            case SIXOPTION:
            case EIGHTOPTION:
            case TENOPTION:
                clearSingleOption(option);
                break;
            case MATRIX:
                clearMatrixOption(option);
                break;
            case DECIMAL:
                clearDecimalOption(option);
                break;
            case EXAMSET_BLOCK:
                clearExamSetOption(option);
                break;
            case ID_BLOCK:
                clearRollOption(option);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the 2 or 4 option rows starting at option.row, the same count placeExamSetOption
     * writes; for example, 4 exam sets give 2 rows and 8 give 4. The start cell is read before it
     * is reset to -1 because the loop needs it.
     */
    public final void clearExamSetOption(AnswerOption option) {
        int row = option.row;
        int col = option.column;
        int height;

        option.row = -1;
        option.column = -1;
        height = 2;
        if (option.subIndex > 5) height = 4;
        for (int i = 0; i < height; i++) {
            cellContents[row + i - 1][col - 1] = null;
            refreshCell(row + i, col);
        }
    }

    /**
     * Height is the matrix's primary option count plus one, falling back to 4 primaries (5 rows)
     * when the parsed payload is null, the same rule placement uses.
     */
    public final void clearMatrixOption(AnswerOption option) {
        MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(option.payload);
        int primaryOptionCount = (payload != null) ? payload.primaryOptions : 4;
        int height = primaryOptionCount + 1;
        int row = option.row;
        int col = option.column;

        option.row = -1;
        option.column = -1;
        for (int i = 0; i < height; i++) {
            cellContents[row + i - 1][col - 1] = null;
            refreshCell(row + i, col);
        }
    }

    public final void clearDecimalOption(AnswerOption option) {
        int row = option.row;
        int col = option.column;

        // Every option sharing this start cell is reset, so both questions of a pair placed by
        // placeOptions become unplaced together, with subIndex reset too.
        for (AnswerOption qe : this.options) {
            if (qe.column == col && qe.row == row) {
                qe.row = -1;
                qe.column = -1;
                qe.subIndex = -1;
            }
        }

        // The height must match the placement: placeDecimalOption writes 12 rows when a decimal
        // point is allowed, otherwise 11; the shared column from placeOptions always spans 11.
        int height = (BitmapScaler.parseDecimalPayload(option.payload).digits > 2
                && BitmapScaler.parseDecimalPayload(option.payload).decimalAllowed) ? 12 : 11;
        for (int i = 0; i < height; i++) {
            cellContents[row + i - 1][col - 1] = null;
            refreshCell(row + i, col);
        }
    }

    /**
     * Clears the fixed 12 rows written by placeRollOption.
     */
    public final void clearRollOption(AnswerOption option) {
        int row = option.row;
        int col = option.column;

        option.row = -1;
        option.column = -1;

        for (int i = 0; i < 12; i++) {
            cellContents[row + i - 1][col - 1] = null;
            refreshCell(row + i, col);
        }

        // The roll label never gets a cell of its own, because the option's first cell covers it,
        // so it is removed from labels directly; only the first ROLL_LABEL found is removed.
        for (int l = 0; l < labels.size(); l++) {
            SheetLabel label = labels.get(l);
            if (label.getType() == SheetLabel.LableType.ROLL_LABEL) {
                labels.remove(l);
                return;
            }
        }
    }

    /**
     * Each label occupies one cell, so a single cell is cleared along with the list entry.
     */
    public final void removeLabel(SheetLabel label) {
        int row = label.getRow();
        int col = label.getColumn();
        labels.remove(label);
        cellContents[label.getRow() - 1][label.getColumn() - 1] = null;
        refreshCell(row, col);
    }

    public final void clearSingleOption(AnswerOption option) {
        int row = option.row;
        int col = option.column;
        cellContents[row - 1][col - 1] = null;
        option.row = -1;
        option.column = -1;
        refreshCell(row, col);
    }

    /**
     * Checks free space for the number of rows placement will write. Each failing check shows its
     * own error toast, so callers simply skip placement on false. The exam-set height counts its
     * label row: 3 cells for up to 5 sets, 5 above. Types without a case return false.
     */
    public final boolean canPlaceOption(AnswerOption option, int row, int col) {
        switch (option.type) {
            case FOUROPTION:
            case THREEOPTION:
            case FIVEOPTION:
            case SIXOPTION:
            case EIGHTOPTION:
            case TENOPTION:
            case TRUEORFALSE:
                return isCellFree(row, col);
            case DECIMAL: {
                if(BitmapScaler.parseDecimalPayload(option.payload).decimalAllowed)
                    return isRangeFree(row, col, 12);
                return isRangeFree(row, col, 11);
            }
            case EXAMSET_BLOCK:
                return isRangeFree(row, col, option.subIndex > 5 ? 5 : 3);
            case ID_BLOCK:
                return isRangeFree(row, col, 12);
            case NUMARICAL:
                return isRangeFree(row, col, 11);
            case MATRIX: {
                MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(option.payload);
                int height = ((payload != null) ? payload.primaryOptions : 4) + 1;
                return isRangeFree(row, col, height);
            }
            default:
                return false;
        }
    }

    /**
     * The first test rejects ranges that run past the last row: with 16 rows (3 blocks), row 6 and
     * height 11 give 16-6=10, which is not below 10, so rows 6 to 16 fit; row 7 gives 9 and fails.
     * The loop then requires every covered cell in the column to be empty.
     */
    public final boolean isRangeFree(int row, int col, int height) {
        if ((cellContents.length - row) < (height - 1)) {
            OmrEvaluatorUtils.showResToast(activity, R.string.space_not_available, R.drawable.ic_error, R.drawable.toast_red);
            return false;
        }
        for (int i = 0; i < height; i++) {
            if (cellContents[row + i - 1][col - 1] != null) {
                OmrEvaluatorUtils.showResToast(activity, R.string.space_not_available, R.drawable.ic_error, R.drawable.toast_red);
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the same error toast as isRangeFree when the cell is occupied.
     */
    public final boolean isCellFree(int row, int col) {
        if (cellContents[row - 1][col - 1] != null) {
            OmrEvaluatorUtils.showResToast(activity, R.string.space_not_available, R.drawable.ic_error, R.drawable.toast_red);
            return false;
        }
        return true;
    }


    /**
     * Places up to two numerical questions that share one 11-row column. Null entries (None) and
     * options that are already placed are skipped, so picking the same question in both spinners
     * places it once, with subIndex 0. The cell text lists the placed numbers, so choosing
     * questions 7 and 8 gives "NQ: 7 8", and each cell's value is the last option placed.
     */
    public final void placeOptions(AnswerOption[] selections, int row, int col) {
        String value = "NQ:";
        AnswerOption lastPlaced = null;
        for (int d = 0; d < selections.length; d++) {
            AnswerOption selected = selections[d];
            if (selected != null && selected.column == -1 && selected.row == -1) {
                selected.row = row;
                selected.column = col;
                selected.subIndex = d;
                value += " " + selected.questionNumber;
                lastPlaced = selected;
            }
        }

        // If nothing new was placed, no cells are touched, but the sub-type spinner is still
        // rebuilt.
        if (lastPlaced != null) {
            for (int i = 0; i < 11; i++) {
                cellContents[row + i - 1][col - 1] = new CellContent(value, lastPlaced);
                refreshCell(row + i, col);
            }
        }
        updateSpinnerAdapter();
    }

    /**
     * Writes primaryOptions+1 rows (5 when the parsed payload is null), labelled with the question
     * number; canPlaceOption has already checked the same height.
     */
    public final void placeMatrixOption(AnswerOption option, int row, int col) {
        MatrixOptionPayload payload = BitmapScaler.parseMatrixPayload(option.payload);
        int primaryOptionCount = (payload != null) ? payload.primaryOptions : 4;
        int height = primaryOptionCount + 1;
        String text = "QM" + " : " + option.questionNumber;

        option.row = row;
        option.column = col;

        for (int i = 0; i < height; i++) {
            cellContents[option.row + i - 1][option.column - 1] = new CellContent(text, option);
            refreshCell(row + i, col);
        }

    }

    /**
     * Adds a one-cell TEXT label holding the typed text. Blank or whitespace-only text shows an
     * error toast and adds nothing. The caller has already checked that the cell is free.
     */
    public final void showTextLabelDialog(int row, int col) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_add_text_label, null);
        builder.setView(dialogView);
        builder.setTitle(R.string.add_text_label);

        EditText input = dialogView.findViewById(R.id.editText_textLabel);

        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int btnIndex) {
                String text = input.getText().toString();
                if (text.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(activity, R.string.enter_valid_name, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                SheetLabel label = new SheetLabel(SheetLabel.LableType.TEXT, row, col, pageIndex, text);
                labels.add(label);
                cellContents[row - 1][col - 1] = new CellContent(text, label);
                refreshCell(row, col);
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Used for decimal questions with more than two digits. It writes 12 rows when the payload
     * allows a decimal point and 11 otherwise, and sets subIndex to 0 so that getOptionHeight
     * sizes the question by its digit count.
     */
    public final void placeDecimalOption(AnswerOption option, int row, int col) {
        int height;
        String text = "NUM" + " : " + option.questionNumber;
        option.row = row;
        option.column = col;
        option.subIndex = 0;

        height = BitmapScaler.parseDecimalPayload(option.payload).decimalAllowed ? 12 : 11;

        for (int i = 0; i < height; i++) {
            cellContents[option.row + i - 1][option.column - 1] = new CellContent(text, option);
            refreshCell(row + i, col);
        }
    }

    /**
     * Both spinners list the same options, whose first entry is null and shows as None; spinner
     * one starts on the clicked option. Spinner positions map straight back into options. Add
     * calls placeOptions only when at least one spinner is not on None.
     */
    public final void showNumericalDialog(AnswerOption option, ArrayList<AnswerOption> options, int row, int col) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.dialog_add_numerical_que, null);
        builder.setView(dialogView);
        builder.setTitle(R.string.add_numerical_que);

        final Spinner[] spinners = new Spinner[2];
        spinners[0] = dialogView.findViewById(R.id.spinner_numerical_q1);
        spinners[1] = dialogView.findViewById(R.id.spinner_numerical_q2);

        for (int spinnerIndex = 0; spinnerIndex < spinners.length; spinnerIndex++) {
            // The names are rebuilt for each spinner, so each adapter gets its own list.
            ArrayList<String> optionNames = getOptionNames(options);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, optionNames);
            spinners[spinnerIndex].setAdapter(adapter);
        }
        spinners[0].setSelection(options.indexOf(option));

        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int btnIndex) {
                boolean valueSelected = false;
                AnswerOption[] selections = new AnswerOption[2];
                for (int spinnerIndex = 0; spinnerIndex < spinners.length; spinnerIndex++) {
                    selections[spinnerIndex] = options.get(spinners[spinnerIndex].getSelectedItemPosition());
                    if (selections[spinnerIndex] != null)
                        valueSelected = true;

                }
                if (valueSelected) {
                    placeOptions(selections, row, col);
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Puts a SET_LABEL in the clicked cell and the block in the rows below it, so the option's row
     * is one more than the clicked row. The block takes 2 rows for up to 5 sets and 4 above,
     * giving 3 or 5 cells in all, matching canPlaceOption.
     */
    public final void placeExamSetOption(AnswerOption option, int row, int col) {
        int height;
        SheetLabel label = new SheetLabel(SheetLabel.LableType.SET_LABEL, row, col, pageIndex, null);
        labels.add(label);
        cellContents[row - 1][col - 1] = new CellContent(getString(R.string.exam_set), label);
        refreshCell(row, col);

        option.row = row + 1;
        option.column = col;
        height = option.subIndex > 5 ? 4 : 2;
        for (int i = 0; i < height; i++) {
            cellContents[option.row + i - 1][option.column - 1] = new CellContent("E SET", option);
            refreshCell(row + i + 1, col);
        }
    }

    /**
     * True when nothing, the exam set included, is left unplaced; as a side effect it rebuilds
     * unplacedOptions.
     */
    public final boolean allPlaced() {
        return refreshUnplacedOptions().size() <= 0;
    }

    /**
     * Needs cellViews to be built; repaints every cell from cellContents using 1-based indices.
     */
    public final void refreshAllCells() {
        int rowSize = cellViews.length;
        int colSize = cellViews[0].length;

        for (int r = 1; r < rowSize + 1; r++) {
            for (int c = 1; c < colSize + 1; c++) {
                refreshCell(r, c);
            }
        }
    }

    /**
     * Free cells show a grey plus on the lighter background, and filled ones show their content
     * text in white on the darker one.
     */
    public final void refreshCell(int row, int col) {
        if (cellContents[row - 1][col - 1] == null) {
            cellViews[row - 1][col - 1].setText(" + ");
            cellViews[row - 1][col - 1].setTextColor(getResources().getColor(R.color.colorGrey));
            cellViews[row - 1][col - 1].setBackground(getResources().getDrawable(R.drawable.btn_bg_neutral_100_green));
        } else {
            cellViews[row - 1][col - 1].setText(cellContents[row - 1][col - 1].text);
            cellViews[row - 1][col - 1].setTextColor(getResources().getColor(R.color.colorWhite));
            cellViews[row - 1][col - 1].setBackground(getResources().getDrawable(R.drawable.btn_bg_neutral_300_green));
        }
    }

    /**
     * Rebuilds the sub-type choices for the current type position. Position 0 lists unplaced
     * options, refreshing the list first so positions line up; position 1 lists label type names;
     * position 2 (text label) needs no list.
     */
    public final void updateSpinnerAdapter() {
        switch (typeSpinner.getSelectedItemPosition()) {
            case 0:
                refreshUnplacedOptions();
                ArrayList<String> values = getOptionNames(unplacedOptions);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, values);
                subTypeSpinner.setAdapter(adapter);
                break;
            case 1:
                ArrayList<String> names = getOptionTypeNames(optionTypes);
                adapter = new ArrayAdapter<>(this, R.layout.spinner_item, names);
                subTypeSpinner.setAdapter(adapter);
                break;
            case 2:
                break;
        }
    }

    /**
     * Highlights the active mode's toolbar item; the spinners show only in ADD mode and the
     * clear-all button only in ERASE mode.
     */
    public final void updateButtonVisibility() {
        if (mode == MODE.ADD) {
            addGridLayout.setBackgroundResource(R.drawable.rounded_edge);
            addGridLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary_100));
            eraseGridLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            typeSpinner.setVisibility(View.VISIBLE);
            subTypeSpinner.setVisibility(View.VISIBLE);
            clearGridButton.setVisibility(View.INVISIBLE);
        } else if (mode == MODE.ERASE) {
            addGridLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            eraseGridLayout.setBackgroundResource(R.drawable.rounded_edge);
            eraseGridLayout.setBackgroundColor(getResources().getColor(R.color.colorPrimary_100));
            typeSpinner.setVisibility(View.INVISIBLE);
            clearGridButton.setVisibility(View.VISIBLE);
            subTypeSpinner.setVisibility(View.INVISIBLE);
        } else if (mode == MODE.OTHER) {
            addGridLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            eraseGridLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            typeSpinner.setVisibility(View.INVISIBLE);
            clearGridButton.setVisibility(View.INVISIBLE);
            subTypeSpinner.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * After confirmation, calls eraseCellAt on every cell. A multi-row item is cleared when its
     * first cell is reached, and its remaining cells are already null by then, so those calls
     * return early.
     */
    public final void bindClearButton() {
        clearGridButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionCallback callback = new ActionCallback() {
                    @Override
                    public void onAction(Object data) {
                        int rowSize = cellViews.length;
                        int colSize = cellViews[0].length;
                        for (int r = 1; r < rowSize + 1; r++) {
                            for (int c = 1; c < colSize + 1; c++) {
                                eraseCellAt(r, c);
                            }
                        }
                    }
                };

                DialogHelper.showDialog(activity, callback, R.string.alert, R.string.msg_delete_all_grid, R.string.yes, R.string.no,
                        0, R.drawable.icon_alerttriangle);
            }
        });
    }

    /**
     * Resetting the type spinner to position 0 before the rebuild makes the sub-type list show the
     * unplaced options.
     */
    public final void bindAddButton() {
        addGridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE.ADD;
                typeSpinner.setSelection(0);
                updateSpinnerAdapter();
                updateButtonVisibility();
            }
        });
    }

    /**
     * Also resets the type spinner and rebuilds its list, so the list is current when ADD mode is
     * chosen again.
     */
    public final void bindEraseButton() {
        eraseGridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE.ERASE;
                typeSpinner.setSelection(0);
                updateSpinnerAdapter();
                updateButtonVisibility();
            }
        });
    }

    /**
     * After confirmation, reopens the grid-size dialog. Choosing a size there reallocates the grid
     * and repopulates options, so every placement is lost.
     */
    public final void bindResizeButton() {
        resizeGridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE.OTHER;
                updateButtonVisibility();
                ActionCallback callback = new ActionCallback() {
                    @Override
                    public void onAction(Object data) {
                        CustomTemplateActivity.this.showGridSizer(templateParams);
                    }
                };
                DialogHelper.showDialog(activity, callback, R.string.alert, R.string.msg_resize_grid, R.string.yes, R.string.no,
                        0, R.drawable.icon_alerttriangle);

            }
        });
    }

    /**
     * Leaves ADD or ERASE mode and opens the viewer, which refuses to proceed until every option
     * is placed.
     */
    public final void bindSaveButton() {
        saveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE.OTHER;
                updateButtonVisibility();
                launchViewer();
            }
        });
    }

    /**
     * Unlike save, this previews whatever has been placed so far, even when some options are still
     * unplaced.
     */
    public final void bindViewButton() {
        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = MODE.OTHER;
                updateButtonVisibility();
                SheetTemplate2 sheetTemplate2 = buildSheetTemplate();
                showPreview(sheetTemplate2);
            }
        });
    }

    /**
     * Behaves like onBackPressed: it confirms first, then finishes.
     */
    public final void bindBackButton() {
        navUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionCallback callback = new ActionCallback() {
                    @Override
                    public void onAction(Object data) {
                        CustomTemplateActivity.super.onBackPressed();
                        activity.finish();
                    }
                };

                DialogHelper.showDialog(activity, callback, R.string.alert, R.string.msg_goback_delete_custom_layout, R.string.yes, R.string.no,
                        0, R.drawable.icon_alerttriangle);
            }
        });
    }

    /**
     * Selection changes take effect only in ADD mode. Position 2 (text label) hides the sub-type
     * spinner because a text label has no sub-choice.
     */
    public final void bindTypeSpinner() {
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, GridOptions.typeNames);
        typeSpinner.setAdapter(typeAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mode == MODE.ADD) {
                    switch (typeSpinner.getSelectedItemPosition()) {
                        case 0:
                            subTypeSpinner.setVisibility(View.VISIBLE);
                            updateSpinnerAdapter();
                            break;
                        case 1:
                            subTypeSpinner.setVisibility(View.VISIBLE);
                            updateSpinnerAdapter();
                            break;
                        case 2:
                            subTypeSpinner.setVisibility(View.INVISIBLE);
                            break;
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Builds block*5+1 table rows, and the local rowBlockCount here holds that row count, not a
     * block count. Each row has 2*col+1 views: even positions are narrow separators and odd
     * positions are cell buttons, so column indexes 1, 3 and 5 map to columns 1, 2 and 3 through
     * (columnIndex+1)/2. Separators in every fifth row (0, 5, 10, ...) are black, marking block
     * edges.
     */
    public final void buildGridTable(int col, int block) {
        sheetTable.removeAllViews();
        TableRow.LayoutParams imageViewParams = new TableRow.LayoutParams(OmrEvaluatorUtils.dpToPx(30, activity), OmrEvaluatorUtils.dpToPx(30, activity));
        TableRow.LayoutParams buttonParams = new TableRow.LayoutParams(OmrEvaluatorUtils.dpToPx(120, activity), OmrEvaluatorUtils.dpToPx(30, activity));
        int margin = OmrEvaluatorUtils.dpToPx(4, activity);
        buttonParams.setMargins(margin, margin, margin, margin);
        imageViewParams.setMargins(margin, margin, margin, margin);

        int columnCount = col;

        int noOfColumns = columnCount + columnCount + 1;

        int rowBlockCount = block * 5 + 1;
        for (int r = 0; r < rowBlockCount; r++) {
            TableRow tableRow = new TableRow(activity);

            for (int columnIndex = 0; columnIndex < noOfColumns; columnIndex++) {
                if (columnIndex % 2 == 0) {
                    // Add Line
                    ImageView imageView = new ImageView(activity);
                    if (r % 5 == 0) {
                        // Print straight line
                        imageView.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    } else {
                        imageView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                    }
                    tableRow.addView(imageView, imageViewParams);
                } else {
                    // Add Button
                    int column = (columnIndex + 1) / 2;
                    CellView button = new CellView(activity);
                    button.setColumn(column);
                    button.setRow(r + 1);

                    button.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
                    button.setOnClickListener(cellClickListener);
                    tableRow.addView(button, buttonParams);
                    // cellViews must already be allocated by initGrid with the same dimensions.
                    cellViews[r][column - 1] = button;
                }
            }
            sheetTable.addView(tableRow);
        }
    }

    /**
     * The dialog returns {columns, blocks}. The callback stores them, then allocates the arrays
     * and resets the options, builds the table and paints it. This order is required because
     * buildGridTable writes into the arrays that initGrid creates.
     */
    public final void showGridSizer(TemplateParams2 templateParams) {
        ActionCallback gridCallback = new ActionCallback() {
            @Override
            public void onAction(Object data) {
                int[] colrowCount = (int[]) data;
                CustomTemplateActivity.this.columnCount = colrowCount[0];
                CustomTemplateActivity.this.rowBlockCount = colrowCount[1];
                initGrid(columnCount, rowBlockCount);
                buildGridTable(columnCount, rowBlockCount);
                refreshAllCells();
            }
        };
        new GridSizeDialog(activity, gridCallback, templateParams);
    }

    /**
     * Resets labels and options, so every option starts unplaced. The ID block always goes first,
     * and the roll digit count is its fifth argument. Questions are numbered from 1 upward across
     * all subjects and sections; for example, sections of 10 and 5 questions give 1-10 and 11-15.
     * Each question records its subject index, section index, marks and payload.
     */
    public final void populateOptions(TemplateParams2 templateParams) {
        labels = new ArrayList<>();

        options = new ArrayList<>();
        Set<AnswerOption.AnswerOptionType> uniqueOptionTypes = new HashSet<>();
        // Not added to options, so refreshUnplacedOptions and buildSheetTemplate handle it
        // separately.
        if (templateParams.getExamSets() > 1) {
            examSetOption = new AnswerOption(AnswerOption.AnswerOptionType.EXAMSET_BLOCK, 0, -1, -1, templateParams.getExamSets(), 0, 0, 0.0, 0.0, false, null, pageIndex);
        }

        options.add(new AnswerOption(AnswerOption.AnswerOptionType.ID_BLOCK, 0, -1, -1, templateParams.getRollDigits(), 0, 0, 0.0, 0.0, false, null, pageIndex));

        int questionNumber = 1;
        Subject2[] subjects = templateParams.getSubjects();
        for (int subIndex = 0; subIndex < subjects.length; subIndex++) {
            Section2[] sections = subjects[subIndex].getSections();
            for (int sec = 0; sec < sections.length; sec++) {
                Section2 s = sections[sec];
                if (hasSubTypes(s.getType())) {
                    uniqueOptionTypes.add(s.getType());
                }
                for (int noOfQue = 0; noOfQue < s.getNoOfQue(); noOfQue++) {
                    options.add(new AnswerOption(s.getType(), questionNumber,
                            -1,
                            -1,
                            -1,
                            subIndex,
                            sec,
                            s.getPositiveMark(),
                            s.getNegetiveMark(),
                            s.isPartialAllowed(),
                            s.getPayload(), pageIndex));
                    questionNumber++;
                }
            }
        }

        // option types that can be placed as label cells
        optionTypes = new ArrayList<>();
        for (AnswerOption.AnswerOptionType type : uniqueOptionTypes) {
            optionTypes.add(type);
        }
    }

    /**
     * Matches the enum's declaration positions, not its names, so reordering or inserting
     * AnswerOptionType constants changes which types return true.
     */
    public final boolean hasSubTypes(AnswerOption.AnswerOptionType type) {
        // matched by enum ordinal
        switch (type.ordinal()) {
            case 0:
            case 1:
            case 2:
            case 7:
            case 9:
            case 10:
            case 11:
                return true;
            default:
                return false;
        }
    }

    /**
     * Also repopulates options and labels, which is how a resize discards earlier placements.
     */
    public final void initGrid(int columnCount, int rowBlockCount) {
        // 5 rows for each block plus one
        int rowBlockLen = rowBlockCount * 5 + 1;
        this.cellContents = new CellContent[rowBlockLen][columnCount];
        this.cellViews = new CellView[rowBlockLen][columnCount];
        populateOptions(templateParams);
    }

    /**
     * The exam set, if present and unplaced, comes first, followed by the unplaced entries of
     * options in order; an option counts as unplaced only when both its row and column are
     * negative.
     */
    public final ArrayList<AnswerOption> refreshUnplacedOptions() {
        unplacedOptions = new ArrayList<>();
        if (examSetOption != null) {
            if (examSetOption.row < 0 && examSetOption.column < 0)
                unplacedOptions.add(examSetOption);
        }
        for (AnswerOption option : options) {
            if (option != null) {
                if (option.row < 0 && option.column < 0) {
                    unplacedOptions.add(option);
                }
            }
        }
        return unplacedOptions;
    }

    /**
     * In ERASE mode the spinner is rebuilt so erased options reappear. In ADD mode, type 0 takes
     * the option at the sub-type position in unplacedOptions, which lines up only because
     * updateSpinnerAdapter built that spinner from the same list. Type 1 places an option-letter
     * label, and type 2 asks for text.
     */
    public View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CellView button = (CellView) view;
            int row = button.getRow();
            int col = button.getColumn();

            if (mode == MODE.ERASE) {
                eraseCellAt(row, col);
                updateSpinnerAdapter();

            } else if (mode == MODE.ADD) {
                // Place selected item to given row , col
                if (typeSpinner.getSelectedItemPosition() == 0) {
                    if (unplacedOptions.size() > 0) {
                        AnswerOption option = unplacedOptions.get(subTypeSpinner.getSelectedItemPosition());
                        // A decimal question with two digits or fewer is not placed at this point;
                        // placeOption opens the pairing dialog for it.
                        if (canPlaceOption(option, row, col))
                            placeOption(option, row, col);

                        // The rebuild drops the newly placed option from the sub-type choices.
                        updateSpinnerAdapter();
                    }
                }

                if (typeSpinner.getSelectedItemPosition() == 1) {
                    if (optionTypes.size() > 0) {
                        AnswerOption.AnswerOptionType questionAnswerOption = optionTypes.get(subTypeSpinner.getSelectedItemPosition());

                        if (isCellFree(row, col))
                            placeLabel(questionAnswerOption, row, col);
                    }
                }
                if (typeSpinner.getSelectedItemPosition() == 2) {
                    if (isCellFree(row, col)) {
                        showTextLabelDialog(row, col);
                    }
                }
            }
        }
    };

    /**
     * For each column, takes the tallest getOptionHeight among the options in that column, with a
     * minimum of 8; labels are ignored. A column holding a ten-option and a six-option question
     * gives 13, and an empty column gives 8.
     */
    public final int[] computeColumnHeights() {
        int[] heights = new int[columnCount];
        for (int col = 0; col < columnCount; col++) {
            int maxHeight = 8;
            for (int row = 0; row < cellContents.length; row++) {
                CellContent cc = cellContents[row][col];
                if (cc != null && cc.value instanceof AnswerOption) {
                    int h = getOptionHeight((AnswerOption) cc.value);
                    if (h > maxHeight) maxHeight = h;
                }
            }
            heights[col] = maxHeight;
        }
        return heights;
    }

    /**
     * Gives the heights used for the page layout. A matrix is 8 unless it has more than 5
     * secondary options, so 7 gives 10, with a default of 5 secondaries when the parsed payload is
     * null. For a decimal, subIndex 0 or less uses the larger of 5 and the digit count, so 7
     * digits give 10, while a pair's second member (subIndex 1) uses 6 and gives 9. The ID block
     * is subIndex plus 3.
     */
    public final int getOptionHeight(AnswerOption option) {
        switch (option.type) {
            case TENOPTION:          return 13;
            case EIGHTOPTION:        return 11;
            case SIXOPTION:          return 9;
            case ID_BLOCK:           return option.subIndex + 3;
            case MATRIX: {
                MatrixOptionPayload p = BitmapScaler.parseMatrixPayload(option.payload);
                int secondary = (p != null) ? p.secondaryOptions : 5;
                return secondary > 5 ? secondary + 3 : 8;
            }
            case DECIMAL: {
                int base = 6;
                int minD = 5;
                int digits = BitmapScaler.parseDecimalPayload(option.payload).digits;
                if(digits > 5) minD = digits;
                if(option.subIndex <= 0) base = minD;

                return base + 3;
            }
            default:
                return 8;
        }
    }

    /**
     * Concatenates with no separator, so {"A","B","C","D"} gives "ABCD".
     */
    public final String joinLabels(String[] labels) {
        String str = "";
        for (String l : labels) str += l;
        return str;
    }

    /**
     * Places a one-cell label showing the joined option letters for the type; the caller has
     * checked that the cell is free.
     */
    public final void placeLabel(AnswerOption.AnswerOptionType type, int row, int col) {
        String text = getOptionLabelsText(type);
        SheetLabel sheetLabel = new SheetLabel(toLabelType(type), row, col, pageIndex, text);
        labels.add(sheetLabel);
        cellContents[row - 1][col - 1] = new CellContent(text, sheetLabel);
        refreshCell(row, col);
    }

    /**
     * Types without a case, such as TENOPTION, give empty text.
     */
    public final String getOptionLabelsText(AnswerOption.AnswerOptionType type) {
        switch (type) {
            case FIVEOPTION:    return joinLabels(labelProfile.getFiveOptionLabels());
            case FOUROPTION:    return joinLabels(labelProfile.getFourOptionLabels());
            case THREEOPTION:   return joinLabels(labelProfile.getThreeOptionLabels());
            case TRUEORFALSE:   return joinLabels(labelProfile.getTrueOrFalseLabel());
            case SIXOPTION:     return joinLabels(labelProfile.getSixOptionLabels());
            case EIGHTOPTION:   return joinLabels(labelProfile.getEightOptionLabels());
            default:            return "";
        }
    }

    /**
     * FIVEOPTION and every unlisted type map to OPTION_ABCDE.
     */
    public final SheetLabel.LableType toLabelType(AnswerOption.AnswerOptionType type) {
        switch (type) {
            case FOUROPTION:    return SheetLabel.LableType.OPTION_ABCD;
            case THREEOPTION:   return SheetLabel.LableType.OPTION_ABC;
            case TRUEORFALSE:   return SheetLabel.LableType.OPTION_TRUEORFALSE;
            case SIXOPTION:     return SheetLabel.LableType.OPTION_ABCDEF;
            case EIGHTOPTION:   return SheetLabel.LableType.OPTION_ABCDEFGH;
            default:            return SheetLabel.LableType.OPTION_ABCDE;
        }
    }

    /**
     * Includes only options with a positive row and column, and the exam set only if it is placed.
     * A single PageLayout uses the full row count and the heights from computeColumnHeights.
     */
    public final SheetTemplate2 buildSheetTemplate() {
        int cols = columnCount;
        int rows = rowBlockCount * 5 + 1;

        AnswerOption examSet = (examSetOption != null && examSetOption.column > 0 && examSetOption.row > 0)
                ? examSetOption : null;

        ArrayList<AnswerOption> placedOptions = new ArrayList<>();
        for (AnswerOption opt : options) {
            if (opt.column > 0 && opt.row > 0) placedOptions.add(opt);
        }

        PageLayout layout = new PageLayout(rows, cols, computeColumnHeights());
        SheetTemplate2 result = new SheetTemplate2(
                new PageLayout[]{layout},
                30, 20,
                examSet, placedOptions, labels, templateParams
        );
        result.setLabelProfile(labelProfile);
        return result;
    }

    /**
     * Renders page 0 into a bitmap shown in a full-screen zoomable dialog that only the close
     * button dismisses. Close clears the image view before recycling the bitmap, so the view never
     * draws a recycled bitmap.
     */
    public final void showPreview(SheetTemplate2 sheetTemplate2) {
        Dialog dialog = new FullScreenDialog(activity);
        dialog.setContentView(R.layout.dialog_view_custom_sheet);
        dialog.setCancelable(false);
        Bitmap bitmap = new AnswerSheetRenderer().renderPage(activity, sheetTemplate2, 0);
        ZoomableImageView imageView = dialog.findViewById(R.id.zoomable_customSheet);
        imageView.setImageBitmap(bitmap);

        dialog.findViewById(R.id.button_close_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.setImageResource(android.R.color.transparent);
                bitmap.recycle();
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }


    /**
     * Requires every option, the exam set included, to be placed; otherwise it shows a toast and
     * stays on this screen.
     */
    public final void launchViewer() {
        if (allPlaced()) {
            SheetTemplate2 sheetTemplate2 = buildSheetTemplate();

            Intent intent = new Intent(activity, ViewCustomTemplateActivity.class);
            intent.putExtra("SHEET_TEMPLATE", sheetTemplate2);
            startActivity(intent);
        } else {
            OmrEvaluatorUtils.showResToast(activity, R.string.place_all_questions, R.drawable.ic_error, R.drawable.toast_red);
        }
    }

    /**
     * Null entries become the None string, the exam set and ID block take their names from the
     * label profile, and questions read "Q n".
     */
    public final ArrayList<String> getOptionNames(ArrayList<AnswerOption> options) {
        ArrayList<String> values = new ArrayList<>();

        for (AnswerOption o : options) {
            if (o != null) {
                switch (o.type) {
                    case EXAMSET_BLOCK:
                        values.add(labelProfile.getExamSetString());
                        break;
                    case ID_BLOCK:
                        values.add(labelProfile.getRollNoString());
                        break;
                    default:
                        values.add("Q " + o.questionNumber);
                        break;
                }
            } else {
                values.add(getString(R.string.none));
            }

        }
        return values;
    }

    /**
     * Puts null first for None, then the decimal questions of at most two digits, the kind that
     * placeOptions pairs.
     */
    public final ArrayList<AnswerOption> getDecimalOptionsWithNone(ArrayList<AnswerOption> options) {
        ArrayList<AnswerOption> allOptions = new ArrayList<>();
        allOptions.add(null);
        for (AnswerOption o : options) {
            if (o.type == AnswerOption.AnswerOptionType.DECIMAL
                    && BitmapScaler.parseDecimalPayload(o.payload).digits <= 2)
                allOptions.add(o);
        }
        return allOptions;
    }


    /**
     * Adds a name only for the six listed types.
     */
    public final ArrayList<String> getOptionTypeNames(ArrayList<AnswerOption.AnswerOptionType> types) {
        ArrayList<String> names = new ArrayList<>();
        for (AnswerOption.AnswerOptionType type : types) {
            switch (type) {
                case FIVEOPTION:
                    names.add(getString(R.string.five_option));
                    break;
                case FOUROPTION:
                    names.add(getString(R.string.four_option));
                    break;
                case THREEOPTION:
                    names.add(getString(R.string.three_option));
                    break;
                case TRUEORFALSE:
                    names.add(getString(R.string.true_or_false));
                    break;
                case SIXOPTION:
                    names.add(getString(R.string.six_option));
                    break;
                case EIGHTOPTION:
                    names.add(getString(R.string.eight_option));
                    break;
            }
        }
        return names;
    }

    /**
     * Adds a ROLL_LABEL at the clicked cell but gives it no cell: the loop then writes the option
     * into all 12 rows from that cell, including the first. clearRollOption relies on this and
     * removes the label from the list only.
     */
    public final void placeRollOption(AnswerOption option, int row, int col) {
        SheetLabel label = new SheetLabel(SheetLabel.LableType.ROLL_LABEL, row, col, pageIndex, null);
        labels.add(label);
        refreshCell(row, col);

        String text = getString(R.string.rollno_set);
        option.row = row;
        option.column = col;

        int height = 12;

        for (int i = 0; i < height; i++) {
            cellContents[option.row + i - 1][option.column - 1] = new CellContent(text, option);
            refreshCell(option.row + i, option.column);
        }
    }

    /**
     * Most types are placed at once. Decimals of two digits or fewer go through the pairing
     * dialog, which offers the unplaced decimals of that kind. Types without a case are not
     * placed.
     */
    public final void placeOption(AnswerOption option, int row, int col) {
        switch (option.type) {
            case FIVEOPTION:
            case SIXOPTION:
            case EIGHTOPTION:
            case TENOPTION:
            case TRUEORFALSE:
            case FOUROPTION:
            case THREEOPTION:
                placeSingleOption(option, row, col);
                break;
            case DECIMAL: {
                if(BitmapScaler.parseDecimalPayload(option.payload).digits > 2) {
                    placeDecimalOption(option, row, col);
                } else {
                    showNumericalDialog(option, getDecimalOptionsWithNone(unplacedOptions), row, col);
                }
                break;
            }
            case EXAMSET_BLOCK:
                placeExamSetOption(option, row, col);
                break;
            case ID_BLOCK:
                placeRollOption(option, row, col);
                break;
            case MATRIX:
                placeMatrixOption(option, row, col);
                break;
        }
    }

    /**
     * Fills one cell with the text "Q : n".
     */
    public final void placeSingleOption(AnswerOption option, int row, int col) {
        String text = "Q" + " : " + option.questionNumber;
        option.row = row;
        option.column = col;
        cellContents[row - 1][col - 1] = new CellContent(text, option);
        refreshCell(row, col);
    }

    public enum MODE {ADD, ERASE, OTHER}
}
