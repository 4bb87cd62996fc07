package com.alveto.omrevaluator.activities;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.AnswerOption;
import com.alveto.omrevaluator.Template.LabelProfile;
import com.alveto.omrevaluator.Template.MatrixOptionPayload;
import com.alveto.omrevaluator.Template.PageLayout;
import com.alveto.omrevaluator.Template.Section2;
import com.alveto.omrevaluator.Template.SheetLabel;
import com.alveto.omrevaluator.Template.SheetTemplate2;
import com.alveto.omrevaluator.Template.Subject2;
import com.alveto.omrevaluator.Template.TemplateBitmapRenderer;
import com.alveto.omrevaluator.Template.TemplateParams2;
import com.alveto.omrevaluator.customViews.ZoomableImageView;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.BitmapScaler;
import unnamed.CellContent;
import unnamed.ConfirmCallback;
import unnamed.GridCellView;
import unnamed.GridSizeDialog;

/**
 * Lets the user lay out a custom answer sheet on a grid: answer options,
 * option header labels and text labels are placed into cells, and the
 * result is turned into a SheetTemplate2.
 *
 * HOW THE GRID WORKS
 * ──────────────────
 * The grid has rows * 5 + 1 rows and `columns` columns.
 *   Rows and columns passed between methods are 1-based;
 *   rowIndex = rowNumber - 1  (0-based for arrays)
 *
 * DATA STRUCTURES
 * ───────────────
 *   unplacedOptions      = AnswerOptions not yet placed on grid
 *   cells                = CellContent[row][col]  (null = empty)
 *   gridViews            = GridCellView[row][col] (null = not created)
 *   labels               = SheetLabels placed on the sheet
 *   labelProfile         = strings used for labels ("A", "B", "C",…)
 */
public class CustomTemplateActivity extends AppCompatActivity {

    // ── UI views ─────────────────────────────────────────────────────────
    public ImageButton navUpButton;
    public Button clearButton;
    public TableLayout gridTable;
    public Spinner typeSpinner;        // what kind of thing to add (option / label / text)
    public Spinner subTypeSpinner;     // which question or label type
    public LinearLayout addModeLayout;
    public LinearLayout eraseModeLayout;
    public LinearLayout resizeLayout;
    public LinearLayout previewLayout;
    public LinearLayout viewLayout;

    // ── State ────────────────────────────────────────────────────────────
    public CustomTemplateActivity activity = this;
    public MODE mode = MODE.OTHER;
    public int rows;           // number of 5-row blocks in the grid
    public int columns;        // number of grid columns
    public int pageIndex = 0;  // always 0
    public TemplateParams2 templateParams;
    public LabelProfile labelProfile;
    public AnswerOption examSetOption;
    public ArrayList<AnswerOption> options;        // roll-number block and all questions from template params
    public ArrayList<AnswerOption.AnswerOptionType> optionTypes;   // types offered in the label spinner
    public ArrayList<SheetLabel> labels;           // labels placed on the sheet
    public ArrayList<AnswerOption> unplacedOptions; // not yet placed on grid
    public CellContent[][] cells;      // [gridRow][gridCol] null = empty
    public GridCellView[][] gridViews; // [gridRow][gridCol] null = not created

    /** Grid editing mode. */
    public enum MODE {ADD, ERASE, OTHER}

    // ── Cell click handler (shared by all GridCellViews) ──────────────────

    /**
     * Single click handler for every grid cell.
     * Behaviour depends on current mode:
     *   ERASE → remove whatever is at this cell
     *   ADD   → place the selected spinner item (if valid)
     */
    public View.OnClickListener cellClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GridCellView clickedCell = (GridCellView) v;
            int row = clickedCell.getRow();
            int column = clickedCell.getColumn();

            if (mode == MODE.ERASE) {
                clearCellContent(row, column);
                refreshNumberSpinner();
                return;
            }

            if (mode == MODE.ADD) {
                // ── Place an answer option ────────────────────────────
                if (typeSpinner.getSelectedItemPosition() == 0  // "option" type selected
                        && unplacedOptions.size() > 0) {
                    // The spinner adapter was built from this same list in refreshNumberSpinner,
                    // so the selected position indexes it directly.
                    AnswerOption selectedOption =
                            unplacedOptions.get(subTypeSpinner.getSelectedItemPosition());
                    if (canPlaceOption(selectedOption, row, column))
                        placeOptionByType(selectedOption, row, column);
                    // The placed option leaves the unplaced list, so the spinner must be rebuilt
                    // before the next click or positions would point at the wrong option.
                    refreshNumberSpinner();
                }

                // ── Place an option header label ("A B C D") ──────────
                if (typeSpinner.getSelectedItemPosition() == 1  // "label" type
                        && optionTypes.size() > 0) {
                    AnswerOption.AnswerOptionType labelOptionType =
                            optionTypes.get(subTypeSpinner.getSelectedItemPosition());
                    // Header labels take one cell, so only that cell is checked.
                    if (isCellEmpty(row, column))
                        placeLabel(labelOptionType, row, column);
                }

                // ── Place a text label ────────────────────────────────
                if (typeSpinner.getSelectedItemPosition() == 2  // "text" type
                        && isCellEmpty(row, column))
                    showTextLabelDialog(row, column);
            }
        }
    };

    // ── Cell availability helpers ────────────────────────────────────────

    /**
     * Returns true if there are `height` consecutive empty cells in `column`
     * starting at `row` (1-based rows).
     * Shows a toast and returns false if the space isn't available.
     */
    public final boolean areCellsFree(int row, int column, int height) {
        // Space check for a block of `height` cells from 1-based `row`. From `row` to the last
        // grid row there are cells.length - row + 1 cells, so the test rejects when that is below
        // `height`. Example: 11 grid rows, row 2, height 10 leaves 9 < 9 false, so it passes and
        // rows 2..11 are checked; row 1, height 12 gives 10 < 11, so it is rejected.
        if (cells.length - row < height - 1) {
            AppUtils.showToast(activity, R.string.toast_space_not_available,
                    R.drawable.ic_error, R.drawable.toast_red);
            return false;
        }
        for (int offset = 0; offset < height; offset++) {
            if (cells[row - 1 + offset][column - 1] != null) {
                AppUtils.showToast(activity, R.string.toast_space_not_available,
                        R.drawable.ic_error, R.drawable.toast_red);
                return false;
            }
        }
        return true;
    }

    /** Returns true if a single cell is empty, shows toast if not. */
    public final boolean isCellEmpty(int row, int column) {
        if (cells[row - 1][column - 1] != null) {
            AppUtils.showToast(activity, R.string.toast_space_not_available,
                    R.drawable.ic_error, R.drawable.toast_red);
            return false;
        }
        return true;
    }

    /** True if every question option has been placed on the grid. */
    public final boolean allOptionsPlaced() {
        // Also rebuilds the unplacedOptions field as a side effect.
        ArrayList<AnswerOption> unplacedOptions = collectUnplacedOptions();
        return unplacedOptions.size() <= 0;
    }

    // ── Grid refresh ─────────────────────────────────────────────────────

    /** Updates the visual appearance of every cell to match current data. */
    public final void refreshAllCells() {
        int gridRows = gridViews.length;
        // Assumes the grid has been built; it always has at least one cell-row, since rows * 5 + 1
        // >= 1.
        int gridCols = gridViews[0].length;
        for (int row = 1; row < gridRows + 1; row++)
            for (int col = 1; col < gridCols + 1; col++)
                updateCellView(row, col);
    }

    /**
     * Rebuilds the contents of the “what to place” spinner based on which
     * type is selected (option / label / text) and which options are available.
     */
    public final void refreshNumberSpinner() {
        switch (typeSpinner.getSelectedItemPosition()) {
            case 0: {   // "option" selected
                collectUnplacedOptions();
                ArrayList<String> optionNames = optionDisplayNames(unplacedOptions);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        R.layout.spinner_item_white, optionNames);
                subTypeSpinner.setAdapter(adapter);
                break;
            }
            case 1: {   // "label" selected
                ArrayList<String> optionTypeNames = optionTypeNames(optionTypes);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                        R.layout.spinner_item_white, optionTypeNames);
                subTypeSpinner.setAdapter(adapter);
                break;
            }
            default:
                break;
        }
    }

    // ── Mode management ──────────────────────────────────────────────────

    /** Highlights the active mode button and shows/hides spinners accordingly. */
    public final void updateModeUi() {
        if (mode == MODE.ADD) {
            addModeLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
            eraseModeLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            typeSpinner.setVisibility(View.VISIBLE);
            subTypeSpinner.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
        } else if (mode == MODE.ERASE) {
            addModeLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            eraseModeLayout.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
            typeSpinner.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.VISIBLE);
            subTypeSpinner.setVisibility(View.INVISIBLE);
        } else if (mode == MODE.OTHER) {
            addModeLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            eraseModeLayout.setBackgroundColor(getResources().getColor(R.color.colorWhite));
            typeSpinner.setVisibility(View.INVISIBLE);
            clearButton.setVisibility(View.INVISIBLE);
            subTypeSpinner.setVisibility(View.INVISIBLE);
        }
    }

    // ── Button wiring ────────────────────────────────────────────────────

    /** Clear button — wipes everything with a confirmation dialog. */
    public final void setupClearButton() {
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmCallback confirmCallback = new ConfirmCallback() {
                    @Override
                    public void onConfirm(Object value) {
                        // Every cell is cleared through clearCellContent, so options are marked
                        // unplaced and labels removed, not just blanked.
                        int gridRows = gridViews.length;
                        int gridCols = gridViews[0].length;
                        for (int row = 1; row < gridRows + 1; row++)
                            for (int col = 1; col < gridCols + 1; col++)
                                clearCellContent(row, col);
                    }
                };
                AppUtils.showConfirmDialog(activity, confirmCallback,
                        R.string.title_alert, R.string.msg_delete_all_grid,
                        R.string.btn_yes, R.string.btn_no, true);
            }
        });
    }

    public final void setupAddButton() {
        addModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = MODE.ADD;
                // Resets the type to "option" and rebuilds the list explicitly, since selecting
                // the already-selected item may not fire the spinner listener.
                typeSpinner.setSelection(0);
                refreshNumberSpinner();
                updateModeUi();
            }
        });
    }

    public final void setupEraseButton() {
        eraseModeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = MODE.ERASE;
                // Same reset as the add button, so the list is current when add mode is entered
                // again.
                typeSpinner.setSelection(0);
                refreshNumberSpinner();
                updateModeUi();
            }
        });
    }

    public final void setupResizeButton() {
        resizeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching to OTHER first hides the spinners before the resize prompt. Confirming
                // resets every placement.
                mode = MODE.OTHER;
                updateModeUi();
                ConfirmCallback confirmCallback = new ConfirmCallback() {
                    @Override
                    public void onConfirm(Object value) {
                        openGridSizeDialog(templateParams);
                    }
                };
                AppUtils.showConfirmDialog(activity, confirmCallback,
                        R.string.title_alert, R.string.msg_resize_grid,
                        R.string.btn_yes, R.string.btn_no, true);
            }
        });
    }

    /** Save-layout button — opens ViewCustomTemplateActivity once all questions are placed. */
    public final void setupViewButton() {
        viewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = MODE.OTHER;
                updateModeUi();
                launchViewActivity();
            }
        });
    }

    /** "Preview" button — renders the template as a bitmap and shows in a dialog. */
    public final void setupPreviewButton() {
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = MODE.OTHER;
                updateModeUi();
                SheetTemplate2 sheetTemplate2 = createSheetTemplate();
                openSheetPreview(sheetTemplate2);
            }
        });
    }

    /** Back button — asks for confirmation then returns to previous screen. */
    public final void setupBackButton() {
        navUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfirmCallback confirmCallback = new ConfirmCallback() {
                    @Override
                    public void onConfirm(Object value) {
                        // The superclass method is called directly because calling this activity's
                        // onBackPressed would open the confirmation dialog again.
                        CustomTemplateActivity.super.onBackPressed();
                        activity.finish();
                    }
                };
                AppUtils.showConfirmDialog(activity, confirmCallback,
                        R.string.title_alert, R.string.msg_goback_delete_custom_layout,
                        R.string.btn_yes, R.string.btn_no, true);
            }
        });
    }

    /**
     * Sets up the Type spinner (option / label / text).
     * When "option" (0) or "label" (1) is chosen, show the subType spinner.
     * When "text" (2) is chosen, hide subType — a text dialog will open on click.
     */
    public final void setupTypeSpinner() {
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item_white,
                getResources().getStringArray(R.array.array_cellType));
        typeSpinner.setAdapter(arrayAdapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Type changes matter only while adding; in other modes both spinners are hidden.
                if (mode == MODE.ADD) {
                    switch (typeSpinner.getSelectedItemPosition()) {
                        case 0:   // option
                        case 1:   // label
                            subTypeSpinner.setVisibility(View.VISIBLE);
                            refreshNumberSpinner();
                            break;
                        case 2:   // text
                            subTypeSpinner.setVisibility(View.INVISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    // ── Placement dialogs ────────────────────────────────────────────────

    /**
     * Shows a dialog for picking up to two decimal questions that share one
     * block at (row, column). The first spinner starts at `first`.
     */
    public final void showNumericalDialog(AnswerOption first, ArrayList<AnswerOption> SingleOptions,
                                          int row, int column) {
        Dialog numericalDialog = new Dialog(activity, R.style.Dialog);
        numericalDialog.setTitle(R.string.title_add_numerical_que);
        numericalDialog.setContentView(R.layout.dialog_add_numerical_que);

        final Spinner[] spinners = new Spinner[2];
        spinners[0] = (Spinner) numericalDialog.findViewById(R.id.spinner_numerical_q1);
        spinners[1] = (Spinner) numericalDialog.findViewById(R.id.spinner_numerical_q2);
        for (int i = 0; i < 2; i++) {
            ArrayList<String> optionNames = optionDisplayNames(SingleOptions);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, optionNames);
            spinners[i].setAdapter(adapter);
        }
        // `first` is one of the unplaced DECIMAL options passed in, so indexOf finds it after the
        // leading null, and the first spinner opens on the clicked question.
        spinners[0].setSelection(SingleOptions.indexOf(first));

        Button place = (Button) numericalDialog.findViewById(R.id.bt_addNumerical);
        Button cancel = (Button) numericalDialog.findViewById(R.id.bt_cancelNumerical);

        place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnswerOption[] answerOptions = new AnswerOption[2];
                boolean atLeastOneFilled = false;
                for (int i = 0; i < spinners.length; i++) {
                    answerOptions[i] = SingleOptions.get(spinners[i].getSelectedItemPosition());
                    // A null entry is the "None" choice. The group is placed only if at least one
                    // spinner names a real question; otherwise the dialog stays open.
                    if (answerOptions[i] != null) atLeastOneFilled = true;
                }
                if (atLeastOneFilled) {
                    placeNumberedGroup(answerOptions, row, column);
                    numericalDialog.dismiss();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { numericalDialog.dismiss(); }
        });
        numericalDialog.show();
    }

    /** Shows a small dialog for entering a text label (e.g. "Section 1 – Maths"). */
    public final void showTextLabelDialog(int row, int column) {
        Dialog textLabelDialog = new Dialog(activity, R.style.Dialog);
        textLabelDialog.setTitle(R.string.title_add_text_label);
        textLabelDialog.setContentView(R.layout.dialog_add_text_label);
        EditText editText = (EditText) textLabelDialog.findViewById(R.id.editText_textLabel);
        Button place = (Button) textLabelDialog.findViewById(R.id.bt_add_textLabel);
        Button cancel = (Button) textLabelDialog.findViewById(R.id.bt_cancel_textLabel);

        place.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String labelText = editText.getText().toString();
                // Blank or whitespace-only text is rejected; the text is stored as typed, without
                // trimming.
                if (labelText.trim().equals("")) {
                    AppUtils.showToast(activity, R.string.toast_enter_valid_name,
                            R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                SheetLabel sheetLabel = new SheetLabel(SheetLabel.LableType.TEXT,
                        row, column, pageIndex, labelText);
                labels.add(sheetLabel);
                cells[row - 1][column - 1] = new CellContent(labelText, sheetLabel);
                updateCellView(row, column);
                textLabelDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { textLabelDialog.dismiss(); }
        });
        textLabelDialog.show();
    }

    /**
     * Shows the grid-size dialog and, on confirm, allocates new cell/view
     * arrays, resets the options from the template params and rebuilds the grid.
     */
    public final void openGridSizeDialog(TemplateParams2 templateParams2) {
        ConfirmCallback onConfirm = new ConfirmCallback() {
            @Override
            public void onConfirm(Object value) {
                // The dialog reports columns at index 0 and block rows at index 1.
                int[] confirmedValues = (int[]) value;
                columns = confirmedValues[0];
                rows = confirmedValues[1];
                // Arrays come first because buildGridViews stores each view into gridViews.
                // refreshAllCells runs last because updateCellView needs both arrays filled.
                allocateGrid(columns, rows);
                buildGridViews(columns, rows);
                refreshAllCells();
            }
        };
        GridSizeDialog gridSizeDialog = new GridSizeDialog(activity, onConfirm, templateParams2);
        gridSizeDialog.show();
    }

    // ── Sheet preview ────────────────────────────────────────────────────

    /**
     * Shows a dialog with a zoomable bitmap rendering of the template.
     * The bitmap is explicitly recycled on close.
     */
    public final void openSheetPreview(SheetTemplate2 sheetTemplate2) {
        Dialog previewDialog = new Dialog(activity, R.style.Dialog);
        previewDialog.setContentView(R.layout.dialog_view_custom_sheet);
        Bitmap bitmap = new TemplateBitmapRenderer().render(activity, sheetTemplate2, 0);
        ZoomableImageView zoomableImageView =
                (ZoomableImageView) previewDialog.findViewById(R.id.zoomable_customSheet);
        zoomableImageView.setImageBitmap(bitmap);
        Button close = (Button) previewDialog.findViewById(R.id.bt_closeView);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view is cleared before recycling so it never draws a recycled bitmap.
                zoomableImageView.setImageResource(android.R.color.transparent);
                bitmap.recycle();
                previewDialog.dismiss();
            }
        });
        // Not cancelable, so the close button is the only way out, and the bitmap is always
        // recycled on dismiss.
        previewDialog.setCancelable(false);
        previewDialog.show();
    }

    // ── Cell appearance ──────────────────────────────────────────────────

    /**
     * Updates the visual style of a single cell based on whether it contains
     * content:
     *   - Empty    → “ + ” in grey on button_background_6
     *   - Occupied → cell text (e.g. “Q : 3”) in white on button_background_7
     * The -1 offsets convert from 1-based row/col to 0-based array indices.
     */
    public final void updateCellView(int row, int column) {
        // Both arrays must already be allocated and built for this (1-based) position.
        if (cells[row - 1][column - 1] == null) {
            // Empty cell
            gridViews[row - 1][column - 1].setText(" + ");
            gridViews[row - 1][column - 1].setTextColor(getResources().getColor(R.color.colorGrey));
            gridViews[row - 1][column - 1].setBackground(
                    getResources().getDrawable(R.drawable.button_background_6));
        } else {
            // Occupied cell
            gridViews[row - 1][column - 1].setText(cells[row - 1][column - 1].text);
            gridViews[row - 1][column - 1].setTextColor(getResources().getColor(R.color.colorWhite));
            gridViews[row - 1][column - 1].setBackground(
                    getResources().getDrawable(R.drawable.button_background_7));
        }
    }

    // ── Placement methods ────────────────────────────────────────────────

    /** Places an option header label (e.g. "ABCD") in a single cell. */
    public final void placeLabel(AnswerOption.AnswerOptionType optionType, int row, int column) {
        String labels = optionLabelsFor(optionType);
        SheetLabel label = new SheetLabel(labelTypeFor(optionType), row, column, pageIndex, labels);
        this.labels.add(label);
        cells[row - 1][column - 1] = new CellContent(labels, label);
        updateCellView(row, column);
    }

    /** Places one question's worth of standard options (A / B / C / D …). */
    public final void placeSingleOption(AnswerOption answerOption, int row, int column) {
        String contentLabel = "Q : " + answerOption.questionNumber;
        answerOption.row = row;
        answerOption.column = column;
        cells[row - 1][column - 1] = new CellContent(contentLabel, answerOption);
        updateCellView(row, column);
    }

    /**
     * Dispatches the correct placement method for each option type.
     * Decimal questions with at most two digits open the numerical dialog instead.
     */
    public final void placeOptionByType(AnswerOption answerOption, int row, int column) {
        switch (answerOption.type) {
            case TRUEORFALSE:
            case TENOPTION:
            case EIGHTOPTION:
            case SIXOPTION:
            case THREEOPTION:
            case FOUROPTION:
            case FIVEOPTION:
                placeSingleOption(answerOption, row, column);
                break;
            case DECIMAL:
                // More than two digits gets its own tall block. Smaller decimal questions go
                // through the dialog so two can share one block.
                if (BitmapScaler.decodeDecimal(answerOption.payload).digits > 2) {
                    placeDecimalOption(answerOption, row, column);
                } else {
                    ArrayList<AnswerOption> decimalOptions = filterDecimalOptions(unplacedOptions);
                    showNumericalDialog(answerOption, decimalOptions, row, column);
                }
                break;
            case EXAMSET_BLOCK:
                placeExamSetBlock(answerOption, row, column);
                break;
            case MATRIX:
                placeMatrixOption(answerOption, row, column);
                break;
            case ID_BLOCK:
                placeRollNoBlock(answerOption, row, column);
                break;
            default:
                break;
        }
    }

    /**
     * Places the not-yet-placed options of the array together in one block of
     * 11 cell-rows at (row, column). Array entries may be null.
     */
    public final void placeNumberedGroup(AnswerOption[] answerOptions, int row, int column) {
        AnswerOption sampleOption = null;
        String label = "NQ:";
        for (int i = 0; i < answerOptions.length; i++) {
            if (answerOptions[i] != null) {
                // Only options still unplaced (row and column both -1) are taken. If the same
                // question is picked in both spinners, the first pass places it and the second
                // pass skips it, so it appears once.
                if (answerOptions[i].column == -1 && answerOptions[i].row == -1) {
                    AnswerOption currentOption = answerOptions[i];
                    currentOption.row = row;
                    currentOption.column = column;
                    // The slot index (0 or 1) is kept in subIndex. computeOptionHeight sizes a
                    // DECIMAL option with subIndex > 0 as 6 + 3 = 9.
                    currentOption.subIndex = i;
                    label = label + " " + currentOption.questionNumber;
                    sampleOption = currentOption;
                }
            }
        }
        // Every one of the 11 cells points at the last option placed, so erasing any cell reaches
        // removeDecimalOption. That method unplaces every option sharing this row and column,
        // which covers the partner too.
        if (sampleOption != null)
            for (int offset = 0; offset < 11; offset++) {
                cells[row - 1 + offset][column - 1] = new CellContent(label, sampleOption);
                updateCellView(row + offset, column);
            }
        // Placement here runs after the dialog closes, later than the refresh in the click
        // handler, so the spinner has to be rebuilt again here.
        refreshNumberSpinner();
    }

    /**
     * Places an ID/roll-number block (vertical strip of 12 cells).
     * Also adds a SheetLabel so the renderer can print the header text.
     */
    public final void placeRollNoBlock(AnswerOption answerOption, int row, int column) {
        // The ROLL_LABEL is stored in `labels` while its cell is then overwritten by the block
        // below. removeRollNoBlock deletes the first ROLL_LABEL it finds.
        SheetLabel sheetLabel = new SheetLabel(SheetLabel.LableType.ROLL_LABEL,
                row, column, pageIndex, null);
        this.labels.add(sheetLabel);
        updateCellView(row, column);
        String rollNumber = getString(R.string.rollno_set);
        answerOption.row = row;
        answerOption.column = column;
        // The roll-number block always takes 12 cell-rows, matching canPlaceOption and
        // removeRollNoBlock.
        for (int offset = 0; offset < 12; offset++) {
            cells[answerOption.row - 1 + offset][answerOption.column - 1] =
                    new CellContent(rollNumber, answerOption);
            updateCellView(answerOption.row + offset, answerOption.column);
        }
    }

    /**
     * Places a matrix-type question.
     * Height = primary options count + 1.
     * E.g. a 4-matrix occupies 5 cells.
     */
    public final void placeMatrixOption(AnswerOption answerOption, int row, int column) {
        MatrixOptionPayload matrixOptionPayload = BitmapScaler.decodeMatrix(answerOption.payload);
        int primaryOptionCount = 4;
        if (matrixOptionPayload != null)
            primaryOptionCount = matrixOptionPayload.primaryOptions;
        String contentLabel = "QM : " + answerOption.questionNumber;
        answerOption.row = row;
        answerOption.column = column;
        // Uses the primary options count, defaulting to 4 when the payload decodes to null.
        // removeMatrixOption repeats the same rule to clear the same cells.
        for (int offset = 0; offset < primaryOptionCount + 1; offset++) {
            cells[answerOption.row - 1 + offset][answerOption.column - 1] =
                    new CellContent(contentLabel, answerOption);
            updateCellView(row + offset, column);
        }
    }

    /**
     * Places a multi-digit decimal question.
     * Height = 11 or 12 cell-rows.
     */
    public final void placeDecimalOption(AnswerOption decimalOption, int row, int column) {
        String decimalLabel = "NUM : " + decimalOption.questionNumber;
        decimalOption.row = row;
        decimalOption.column = column;
        decimalOption.subIndex = 0;
        // 12 cell-rows when a decimal point is allowed, else 11
        int height = BitmapScaler.decodeDecimal(decimalOption.payload).decimalAllowed ? 12 : 11;
        for (int offset = 0; offset < height; offset++) {
            cells[decimalOption.row - 1 + offset][decimalOption.column - 1] =
                    new CellContent(decimalLabel, decimalOption);
            updateCellView(row + offset, column);
        }
    }

    /**
     * Places the exam-set block: a SET_LABEL cell at (row,column) followed by
     * 2 or 4 cells holding the AnswerOption.
     *
     * 'subIndex' determines 2 vs 4 cells (more than 5 = 4 cells).
     */
    public final void placeExamSetBlock(AnswerOption answerOption, int row, int column) {
        SheetLabel sheetLabel = new SheetLabel(SheetLabel.LableType.SET_LABEL,
                row, column, pageIndex, null);
        this.labels.add(sheetLabel);
        cells[row - 1][column - 1] = new CellContent(getString(R.string.lbl_exam_set), sheetLabel);
        updateCellView(row, column);

        // The option starts one row below the SET_LABEL cell. removeExamSetBlock therefore clears
        // only the option cells below it; the label cell and its SheetLabel stay until that cell
        // is erased separately.
        answerOption.row = row + 1;
        answerOption.column = column;
        // Use 4-cell height when there are more than 5 exam sets
        int height = answerOption.subIndex > 5 ? 4 : 2;
        for (int offset = 0; offset < height; offset++) {
            cells[row - 1 + offset + 1][column - 1] = new CellContent("E SET", answerOption);
            updateCellView(row + offset + 1, column);
        }
    }

    // ── Grid structure helpers ───────────────────────────────────────────

    /**
     * (Re)allocates the cells[][] and gridViews[][] arrays (rows * 5 + 1 by
     * columns) and resets the options from the template params.
     */
    public final void allocateGrid(int columns, int rows) {
        // Grid is rows * 5 + 1 cell-rows by `columns`. Example: rows = 2, columns = 3 gives 11 x
        // 3. Both arrays must have the same shape because updateCellView indexes them with the
        // same indices.
        cells = (CellContent[][]) Array.newInstance(CellContent.class, rows * 5 + 1, columns);
        gridViews = (GridCellView[][]) Array.newInstance(GridCellView.class, rows * 5 + 1, columns);
        // Resetting from the template params replaces the options and labels lists. Every earlier
        // placement is dropped together with the old grid, so no option keeps a row or column
        // outside the new arrays.
        initFromParams(templateParams);
    }

    /**
     * Walks the options list and collects any that have not yet been assigned
     * a {row, column} position.  Result is stored in unplacedOptions.
     */
    public final ArrayList<AnswerOption> collectUnplacedOptions() {
        // The field is replaced as well as returned. refreshNumberSpinner and the click handler
        // rely on it, and spinner positions index into it. The exam-set option, when present and
        // unplaced, always comes first.
        unplacedOptions = new ArrayList<>();
        if (examSetOption != null && examSetOption.row < 0 && examSetOption.column < 0)
            unplacedOptions.add(examSetOption);
        for (AnswerOption candidate : this.options)
            if (candidate != null && candidate.row < 0 && candidate.column < 0)
                unplacedOptions.add(candidate);
        return unplacedOptions;
    }

    /**
     * Populates the TableLayout with rows of GridCellView cells.
     * Even table columns hold a small ImageView spacer (black on every fifth
     * row, transparent otherwise); odd table columns hold the clickable cells.
     */
    public final void buildGridViews(int columns, int rows) {
        gridTable.removeAllViews();

        TableRow.LayoutParams smallParams =
                new TableRow.LayoutParams(AppUtils.dp(30, activity), AppUtils.dp(30, activity));
        TableRow.LayoutParams largeParams =
                new TableRow.LayoutParams(AppUtils.dp(120, activity), AppUtils.dp(30, activity));
        int margin = AppUtils.dp(4, activity);
        largeParams.setMargins(margin, margin, margin, margin);
        smallParams.setMargins(margin, margin, margin, margin);

        // Spacer and cell columns alternate. Example: 3 columns gives 7 table columns, with
        // spacers at 0, 2, 4, 6 and cells at 1, 3, 5.
        int totalBodyColumns = columns + columns + 1;   // N cells + (N+1) spacers
        int totalGridRows = rows * 5 + 1;

        for (int gridRow = 0; gridRow < totalGridRows; gridRow++) {
            TableRow tableRow = new TableRow(activity);
            for (int gridCol = 0; gridCol < totalBodyColumns; gridCol++) {
                if (gridCol % 2 == 0) {
                    // Spacer between cells
                    ImageView line = new ImageView(activity);
                    // Spacers are black on table rows 0, 5, 10…, marking the start of each 5-row
                    // block plus the closing row.
                    if (gridRow % 5 == 0)
                        line.setBackgroundColor(getResources().getColor(R.color.colorBlack));
                    else
                        line.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
                    tableRow.addView(line, smallParams);
                } else {
                    // Clickable grid cell
                    int displayRow = gridRow + 1;
                    // Maps odd table columns 1, 3, 5 to 1-based cell columns 1, 2, 3.
                    int displayCol = (gridCol + 1) / 2;
                    GridCellView cellView = new GridCellView(activity);
                    cellView.setColumn(displayCol);
                    cellView.setRow(displayRow);
                    cellView.setBackgroundColor(getResources().getColor(R.color.colorLightGrey));
                    cellView.setOnClickListener(cellClickListener);
                    tableRow.addView(cellView, largeParams);
                    gridViews[displayRow - 1][displayCol - 1] = cellView;
                }
            }
            gridTable.addView(tableRow);
        }
    }

    /**
     * Marks `answerOption` as unplaced (row=-1, column=-1) and clears its
     * visual cells.  The actual cell content array is also set to null.
     */
    public final void removeOption(AnswerOption answerOption) {
        switch (answerOption.type) {
            case TRUEORFALSE:
            case TENOPTION:
            case EIGHTOPTION:
            case SIXOPTION:
            case THREEOPTION:
            case FOUROPTION:
            case FIVEOPTION:
                removeSingleOption(answerOption);
                break;
            case DECIMAL:
                removeDecimalOption(answerOption);
                break;
            case EXAMSET_BLOCK:
                removeExamSetBlock(answerOption);
                break;
            case MATRIX:
                removeMatrixOption(answerOption);
                break;
            case ID_BLOCK:
                removeRollNoBlock(answerOption);
                break;
            default:
                break;
        }
    }

    /**
     * Clears whatever occupies a cell.
     * The cell either holds an AnswerOption (remove the whole option block) or
     * a SheetLabel (remove just the label).
     */
    public final void clearCellContent(int row, int column) {
        CellContent cellContent = cells[row - 1][column - 1];
        if (cellContent == null) return;
        // Cells hold only AnswerOptions or SheetLabels, so anything that is not an option is
        // handled as a label.
        if (cellContent.content instanceof AnswerOption)
            removeOption((AnswerOption) cellContent.content);
        else
            removeLabel((SheetLabel) cellContent.content);
    }

    public final void removeExamSetBlock(AnswerOption answerOption) {
        // The position is read before it is reset to -1, because the clearing loop needs it.
        int startRow = answerOption.row;
        int startCol = answerOption.column;
        answerOption.column = -1;
        answerOption.row = -1;
        // 2 cells, or 4 when there are more than 5 exam sets
        int cellCount = answerOption.subIndex > 5 ? 4 : 2;
        for (int offset = 0; offset < cellCount; offset++) {
            cells[startRow - 1 + offset][startCol - 1] = null;
            updateCellView(startRow + offset, startCol);
        }
    }

    public final void removeMatrixOption(AnswerOption answerOption) {
        MatrixOptionPayload matrixOptionPayload = BitmapScaler.decodeMatrix(answerOption.payload);
        int rowCount = 4;
        if (matrixOptionPayload != null)
            rowCount = matrixOptionPayload.primaryOptions;
        // Position captured before resetting; the loop clears primary options + 1 cells, as
        // placed.
        int startRow = answerOption.row;
        int startCol = answerOption.column;
        answerOption.column = -1;
        answerOption.row = -1;
        for (int i = 0; i < rowCount + 1; i++) {
            cells[startRow - 1 + i][startCol - 1] = null;
            updateCellView(startRow + i, startCol);
        }
    }

    public final void removeDecimalOption(AnswerOption decimalOption) {
        int startRow = decimalOption.row;
        int col = decimalOption.column;
        // Decimal questions can be "grouped" — unplace all in same group
        for (AnswerOption option : options) {
            if (option.column == col && option.row == startRow) {
                option.row = -1;
                option.column = -1;
                option.subIndex = -1;
            }
        }
        // Grouped blocks (two digits or fewer) always span 11 cell-rows
        int height = BitmapScaler.decodeDecimal(decimalOption.payload).digits > 2
                && BitmapScaler.decodeDecimal(decimalOption.payload).decimalAllowed ? 12 : 11;
        for (int offset = 0; offset < height; offset++) {
            cells[startRow - 1 + offset][col - 1] = null;
            updateCellView(startRow + offset, col);
        }
    }

    public final void removeRollNoBlock(AnswerOption answerOption) {
        // Position captured before resetting; 12 cells cleared, as placed.
        int startRow = answerOption.row;
        int col = answerOption.column;
        answerOption.column = -1;
        answerOption.row = -1;
        for (int offset = 0; offset < 12; offset++) {
            cells[startRow - 1 + offset][col - 1] = null;
            updateCellView(startRow + offset, col);
        }
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i).getType() == SheetLabel.LableType.ROLL_LABEL) {
                labels.remove(i);
                break;
            }
        }
    }

    public final void removeLabel(SheetLabel label) {
        int startRow = label.getRow();
        int startCol = label.getColumn();
        // Removal is by the same SheetLabel object the cell holds.
        labels.remove(label);
        cells[label.getRow() - 1][label.getColumn() - 1] = null;
        updateCellView(startRow, startCol);
    }

    public final void removeSingleOption(AnswerOption answerOption) {
        // Row and column are read before the option is marked unplaced with -1.
        int row = answerOption.row;
        int col = answerOption.column;
        cells[row - 1][col - 1] = null;
        answerOption.column = -1;
        answerOption.row = -1;
        updateCellView(row, col);
    }

    // ── Column height computation ────────────────────────────────────────

    /**
     * Computes one value per column: the largest computeOptionHeight() of the
     * options placed in it, at least 8. The result is stored in PageLayout.
     *
     * Values:
     *   - Default: 8
     *   - 6-option: 9
     *   - 8-option: 11
     *   - 10-option: 13
     *   - Matrix: secondary options + 3 when more than 5, else 8
     *   - Decimal: max(digits, 5) + 3, or 9 for grouped numericals
     *   - ID block: roll-number digits + 3
     */
    public final int[] computeColumnHeights() {
        int[] heights = new int[columns];
        for (int col = 0; col < columns; col++) {
            // Minimum column value is 8. Labels and empty cells never raise it; only placed
            // AnswerOptions can.
            heights[col] = 8;   // default
            CellContent cellContent;
            for (int row = 0; row < cells.length; row++) {
                cellContent = cells[row][col];
                if (cellContent != null && cellContent.content instanceof AnswerOption) {
                    int h = computeOptionHeight((AnswerOption) cellContent.content);
                    if (h > heights[col]) heights[col] = h;
                }
            }
        }
        return heights;
    }

    /**
     * Returns the size value of one question option of the given type,
     * used by computeColumnHeights().
     */
    public final int computeOptionHeight(AnswerOption answerOption) {
        switch (answerOption.type) {
            case TENOPTION:    return 13;
            case EIGHTOPTION:  return 11;
            case SIXOPTION:    return 9;

            case MATRIX: {
                MatrixOptionPayload mop = BitmapScaler.decodeMatrix(answerOption.payload);
                // Height here uses the secondary option count, while placement height uses primary
                // options. With no payload, 5 is assumed, which gives 8.
                int primaryRows = mop != null ? mop.secondaryOptions : 5;
                return primaryRows > 5 ? primaryRows + 3 : 8;
            }
            case DECIMAL: {
                int decimalDigits = BitmapScaler.decodeDecimal(answerOption.payload).digits;
                // At least 5 digits are counted. Example: 3 digits gives 5 + 3 = 8, and 7 digits
                // gives 10.
                int digits = decimalDigits > 5 ? decimalDigits : 5;
                if (answerOption.subIndex > 0) digits = 6;
                return digits + 3;
            }
            case ID_BLOCK:
                // Roll-number digits + 3
                return answerOption.subIndex + 3;

            default:
                return 8;
        }
    }

    // ── String utilities ─────────────────────────────────────────────────

    /** Joins an array of strings into one concatenated string (no spaces). */
    public final String joinStrings(String[] strings) {
        String finalValue = "";
        // Example: {"A", "B", "C", "D"} gives "ABCD".
        for (String string : strings) finalValue += string;
        return finalValue;
    }

    // ── Back press ───────────────────────────────────────────────────────

    @Override
    public void onBackPressed() {
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object value) {
                // The superclass is called directly for the same reason; this override would
                // otherwise re-prompt.
                CustomTemplateActivity.super.onBackPressed();
                activity.finish();
            }
        };
        AppUtils.showConfirmDialog(activity, confirmCallback,
                R.string.title_alert, R.string.msg_goback_delete_custom_layout,
                R.string.btn_yes, R.string.btn_no, true);
    }

    // ── Activity lifecycle ───────────────────────────────────────────────

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_template);
        bindViews();
        if (getIntent().getExtras() != null) {
            labelProfile = (LabelProfile) getIntent().getSerializableExtra("LABEL_PROFILE");
            templateParams = (TemplateParams2) getIntent().getSerializableExtra(
                    "TEMPLATE_PARAMS");
            if (labelProfile == null) labelProfile = new LabelProfile();
            // Options are built and the unplaced list filled before any spinner is set up, since
            // the spinner adapters read these lists.
            initFromParams(templateParams);
            collectUnplacedOptions();
        }
        // Mode starts as OTHER, so the spinners and the clear button start hidden.
        updateModeUi();
        setupTypeSpinner();
        setupResizeButton();
        setupAddButton();
        setupEraseButton();
        setupPreviewButton();
        setupViewButton();
        setupClearButton();
        setupBackButton();
        // The grid arrays and views exist only after the size dialog is confirmed; until then
        // there are no cells to click.
        openGridSizeDialog(templateParams);
    }

    /** Returns the DECIMAL options of the list, preceded by null. */
    public final ArrayList<AnswerOption> filterDecimalOptions(ArrayList<AnswerOption> allOptions) {
        ArrayList<AnswerOption> onlyMultiDigit = new ArrayList<>();
        // Index 0 holds null so both dialog spinners begin with a "None" entry. Spinner positions
        // map one-to-one onto this list, and optionDisplayNames renders the null as the "none"
        // string.
        onlyMultiDigit.add(null);  // null = "None" option at index 0
        for (AnswerOption option : allOptions)
            if (option.type == AnswerOption.AnswerOptionType.DECIMAL
                    && BitmapScaler.decodeDecimal(option.payload).digits <= 2)
                onlyMultiDigit.add(option);
        return onlyMultiDigit;
    }

    /**
     * Assembles a SheetTemplate2 from the current grid state.
     * Only placed options (row > 0, column > 0) are included.
     * The entire grid is stored as a single PageLayout with computed column heights.
     */
    public final SheetTemplate2 createSheetTemplate() {
        int columns = this.columns;
        // Grid height in cell-rows, matching the arrays built in allocateGrid. Example: rows = 3
        // gives 16.
        int rows = this.rows * 5 + 1;
        AnswerOption setOption = (examSetOption == null || examSetOption.column <= 0 || examSetOption.row <= 0) ?
                null : examSetOption;
        ArrayList<AnswerOption> placedOptions = new ArrayList<>();
        for (AnswerOption o : this.options)
            if (o.column > 0 && o.row > 0) placedOptions.add(o);
        int[] columnHeights = computeColumnHeights();
        PageLayout pageLayout = new PageLayout(rows, columns, columnHeights);
        SheetTemplate2 sheetTemplate2 = new SheetTemplate2(new PageLayout[]{pageLayout},
                30, 20, setOption, placedOptions, labels, templateParams);
        sheetTemplate2.setLabelProfile(labelProfile);
        return sheetTemplate2;
    }

    /** Maps an option type to its SheetLabel.LableType for the renderer. */
    public final SheetLabel.LableType labelTypeFor(AnswerOption.AnswerOptionType optionType) {
        switch (optionType) {
            case TRUEORFALSE:   return SheetLabel.LableType.OPTION_TRUEORFALSE;
            case FIVEOPTION:    return SheetLabel.LableType.OPTION_ABCDE;
            case FOUROPTION:    return SheetLabel.LableType.OPTION_ABCD;
            case SIXOPTION:     return SheetLabel.LableType.OPTION_ABCDEF;
            case EIGHTOPTION:   return SheetLabel.LableType.OPTION_ABCDEFGH;
            case THREEOPTION:   return SheetLabel.LableType.OPTION_ABC;
        }
        // Types not listed fall back to the five-option label type.
        return SheetLabel.LableType.OPTION_ABCDE;
    }

    /** Gets the list of letters for an option type (A B C D …) from the label profile. */
    public final String optionLabelsFor(AnswerOption.AnswerOptionType optionType) {
        switch (optionType) {
            case TRUEORFALSE:   return joinStrings(labelProfile.getTrueOrFalseLabel());
            case FIVEOPTION:    return joinStrings(labelProfile.getFiveOptionLabels());
            case FOUROPTION:    return joinStrings(labelProfile.getFourOptionLabels());
            case SIXOPTION:     return joinStrings(labelProfile.getSixOptionLabels());
            case EIGHTOPTION:   return joinStrings(labelProfile.getEightOptionLabels());
            case THREEOPTION:   return joinStrings(labelProfile.getThreeOptionLabels());
        }
        // Types not listed get an empty header string.
        return "";
    }

    /** Maps AnswerOptionType to a human-readable string (used in the sub-type spinner). */
    public final ArrayList<String> optionTypeNames(ArrayList<AnswerOption.AnswerOptionType> optionTypes) {
        ArrayList<String> optionTypeNames = new ArrayList<>();
        for (AnswerOption.AnswerOptionType optionType : optionTypes) {
            switch (optionType) {
                case FIVEOPTION:    optionTypeNames.add(getString(R.string.five_option)); break;
                case FOUROPTION:    optionTypeNames.add(getString(R.string.four_option)); break;
                case THREEOPTION:   optionTypeNames.add(getString(R.string.three_option)); break;
                case TRUEORFALSE:   optionTypeNames.add(getString(R.string.true_false)); break;
                case SIXOPTION:     optionTypeNames.add(getString(R.string.six_option)); break;
                case EIGHTOPTION:   optionTypeNames.add(getString(R.string.eight_option)); break;
            }
        }
        return optionTypeNames;
    }

    /** Produces the display labels shown in the sub-type spinner (e.g. “Q 3”, “Exam Set”). */
    public final ArrayList<String> optionDisplayNames(ArrayList<AnswerOption> optionsList) {
        ArrayList<String> displayNames = new ArrayList<>();
        for (AnswerOption option : optionsList) {
            if (option == null) {
                displayNames.add(getString(R.string.none));
                continue;
            }
            switch (option.type) {
                case EXAMSET_BLOCK: displayNames.add(labelProfile.getExamSetString()); break;
                case ID_BLOCK:      displayNames.add(labelProfile.getRollNoString());  break;
                default:            displayNames.add("Q " + option.questionNumber);
            }
        }
        return displayNames;
    }

    /**
     * Validates that all options are placed, builds the SheetTemplate2,
     * then launches ViewCustomTemplateActivity with it.
     */
    public final void launchViewActivity() {
        // All options, including the roll-number block and the exam-set block when present, must
        // be placed before the template is handed on.
        if (!allOptionsPlaced()) {
            AppUtils.showToast(activity, R.string.toast_place_all_questions,
                    R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        SheetTemplate2 sheetTemplate2 = createSheetTemplate();
        Intent intent = new Intent(activity, ViewCustomTemplateActivity.class);
        intent.putExtra("SHEET_TEMPLATE", sheetTemplate2);
        startActivity(intent);
    }

    /** Selects, by enum ordinal, the section types offered in the label spinner. */
    public final boolean isAnswerSection(AnswerOption.AnswerOptionType type) {
        // The choice depends on enum ordinals, so reordering AnswerOptionType changes which
        // section types are offered.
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
     * Expands TemplateParams2 into flat lists: the roll-number block, the
     * exam-set block (when there is more than one exam set) and one
     * AnswerOption per question.  Also collects the section types offered
     * in the label spinner.
     */
    public final void initFromParams(TemplateParams2 templateParams) {
        labels = new ArrayList<>();
        options = new ArrayList<>();
        Set<AnswerOption.AnswerOptionType> optionTypeSet = new HashSet<>();
        // An exam-set option is created only for more than one exam set; otherwise examSetOption
        // is not assigned here.
        if (templateParams.getExamSets() > 1)
            examSetOption = new AnswerOption(AnswerOption.AnswerOptionType.EXAMSET_BLOCK,
                    0, -1, -1, templateParams.getExamSets(), 0, 0, 0.0, 0.0, false,
                    null, pageIndex);
        // The roll-number block is always the first entry in `options`, so it heads the option
        // list in the spinner after the exam-set entry.
        options.add(new AnswerOption(AnswerOption.AnswerOptionType.ID_BLOCK,
                0, -1, -1, templateParams.getRollDigits(), 0, 0, 0.0, 0.0, false,
                null, pageIndex));
        // Question numbers run from 1 continuously across all subjects and sections. Example:
        // sections of 10 and 5 questions give 1..10 and 11..15.
        int questionIndex = 1;
        Subject2[] subjects = templateParams.getSubjects();
        for (int subject = 0; subject < subjects.length; subject++) {
            Section2[] sections = subjects[subject].getSections();
            for (int section = 0; section < sections.length; section++) {
                Section2 currentSection = sections[section];
                if (isAnswerSection(currentSection.getType()))
                    optionTypeSet.add(currentSection.getType());
                for (int questionInSection = 0;
                     questionInSection < currentSection.getNoOfQue();
                     questionInSection++) {
                    options.add(new AnswerOption(currentSection.getType(), questionIndex,
                            -1, -1, -1, subject, section,
                            currentSection.getPositiveMark(),
                            currentSection.getNegetiveMark(),
                            currentSection.isPartialAllowed(),
                            currentSection.getPayload(), pageIndex));
                    questionIndex++;
                }
            }
        }
        optionTypes = new ArrayList<>();
        // HashSet iteration order is unspecified, so the order of label types in the spinner is
        // not fixed.
        for (AnswerOption.AnswerOptionType type : optionTypeSet)
            optionTypes.add(type);
    }

    public final void bindViews() {
        navUpButton = (ImageButton) findViewById(R.id.imageButton_navUp);
        clearButton = (Button) findViewById(R.id.button_clear_grid);
        gridTable = (TableLayout) findViewById(R.id.table_customSheet);
        typeSpinner = (Spinner) findViewById(R.id.spinner_type);
        subTypeSpinner = (Spinner) findViewById(R.id.spinner_subType);
        addModeLayout = (LinearLayout) findViewById(R.id.layout_add_grid);
        eraseModeLayout = (LinearLayout) findViewById(R.id.layout_erase_grid);
        resizeLayout = (LinearLayout) findViewById(R.id.layout_resize_grid);
        previewLayout = (LinearLayout) findViewById(R.id.layout_viewLayout);
        viewLayout = (LinearLayout) findViewById(R.id.layout_saveLayout);
    }

    /**
     * Returns true if `answerOption` can be placed at (row, column) without
     * colliding with existing cells in the required column footprint.
     * The footprint height depends on the option type (e.g. decimal = 11-12 rows).
     */
    public final boolean canPlaceOption(AnswerOption answerOption, int row, int column) {
        switch (answerOption.type) {
            case TRUEORFALSE:
            case TENOPTION:
            case EIGHTOPTION:
            case SIXOPTION:
            case THREEOPTION:
            case FOUROPTION:
            case FIVEOPTION:
                return isCellEmpty(row, column);
            case MATRIX: {
                MatrixOptionPayload matrixOptionPayload =
                        BitmapScaler.decodeMatrix(answerOption.payload);
                int rowCount = 4;
                if (matrixOptionPayload != null)
                    rowCount = matrixOptionPayload.primaryOptions;
                // One extra cell-row on top of the primary options, matching placeMatrixOption.
                // Example: 4 primary options need 5 free cells.
                rowCount++;
                return areCellsFree(row, column, rowCount);
            }
            case NUMARICAL:
                return areCellsFree(row, column, 11);
            case DECIMAL: {
                int height = 11;
                if (BitmapScaler.decodeDecimal(answerOption.payload).decimalAllowed) height = 12;
                return areCellsFree(row, column, height);
            }
            case EXAMSET_BLOCK: {
                // Footprint is the SET_LABEL cell plus the 2 or 4 option cells that
                // placeExamSetBlock writes, so 3 or 5.
                int height = 3;
                if (answerOption.subIndex > 5) height = 5;
                return areCellsFree(row, column, height);
            }
            case ID_BLOCK:
                return areCellsFree(row, column, 12);
        }
        return false;
    }
}
