/*
 * Builds and runs the form for editing one exam section. The constructor inflates
 * layout_section_view, connects adapters to its spinners, sets defaults and attaches listeners,
 * and callers then read the form through the getters. The question-type spinner shows the
 * numerical or matrix settings, the question-count spinner rebuilds the attempt-count choices, and
 * the optional checkbox shows or hides the optional block. Each mark spinner has a header entry at
 * position 0 that opens an add-mark dialog; a valid new mark is appended to a JSON list in the
 * MyPref shared preferences, and the section is then passed to listener.onAction. setMarkLists can
 * be called again with new lists and keeps the earlier choices selected when those values are
 * still present.
 */
package unnamed;

import com.google.gson.Gson;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.DecimalOptionPayload;
import com.alveto.omrevaluator.templateui.models.MatrixOptionPayload;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

public class SectionEditor {
    public ArrayAdapter<String> typeAdapter,attemptByAdapter;
    public ArrayAdapter<Integer> attemptCountAdapter,questionCountAdapter;
    /**
     * Mark values in spinner order without the header, so spinner position p maps to index p-1;
     * setMarkLists replaces both lists as a whole.
     */
    public ArrayList<Double> incorrectMarks,correctMarks;
    public Context context;
    public Section2 section;
    public ActionCallback listener;
    public LinearLayout sectionView;
    public EditText sectionNameField;
    public Spinner noOfQuestionsSpinner,questionTypeSpinner,markCorrectSpinner,markIncorrectSpinner,digitsSpinner,rowsSpinner,columnsSpinner;
    public CheckBox decimalAllowedBox,partialAllowBox,optionalAllowBox,negativeSignBox;
    public LinearLayout numericalLayout,matrixLayout,optionalLayout;
    public Spinner attemptBySpinner,noOfQueToAttemptSpinner;
    /**
     * Digit choices start at 2, so getOptionPayloadJson adds 2 to the spinner position instead of
     * reading the item.
     */
    public Integer[] digitOptions = {2,3,4,5,6,7,8,9};
    /**
     * Row and column choices start at 1, so the spinner position plus 1 gives the count.
     */
    public Integer[] rowOptions ={1,2,3,4,5,6,7,8,9,10};
    public Integer[] columnOptions ={1,2,3,4,5,6,7,8,9,10};
    public ArrayAdapter<Integer> digitsAdapter;
    public ArrayAdapter<Integer> rowsAdapter;
    public ArrayAdapter<Integer> columnsAdapter;

    /**
     * The last chosen marks. setMarkLists uses them to reselect the same values after it rebuilds
     * the spinners, so the first call preselects 1.0 and 0.0 when the lists contain them.
     */
    public double selectedCorrectMark = 1.0;
    public double selectedIncorrectMark = 0.0;

    public SectionEditor(final Context context,final Section2 section,final String name, Integer[] noOfQuestions,ArrayList<Double> correctMarks,ArrayList<Double> incorrectMarks, final ActionCallback listener){
        this.context = context;
        this.section = section;
        this.correctMarks = correctMarks;
        this.incorrectMarks = incorrectMarks;
        this.listener = listener;

        // Both count adapters start from the caller's noOfQuestions; the attempt adapter is
        // replaced whenever the question count changes.
        typeAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, GridOptions.questionTypes);
        attemptByAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, GridOptions.attemptBy);
        questionCountAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, noOfQuestions);
        attemptCountAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, noOfQuestions);
        digitsAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, digitOptions);
        rowsAdapter = new ArrayAdapter<>(context, R.layout.spinner_item,rowOptions);
        columnsAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, columnOptions);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater nothing is inflated, every view field stays null, and getSectionView
        // returns null.
        if (inflater != null) {
            sectionView = (LinearLayout) inflater.inflate(R.layout.layout_section_view, null);
            sectionNameField = sectionView.findViewById(R.id.editText_section_name);
            noOfQuestionsSpinner = sectionView.findViewById(R.id.spnr_noOfQue);
            questionTypeSpinner = sectionView.findViewById(R.id.spnr_queType);
            markCorrectSpinner = sectionView.findViewById(R.id.spnr_markCorrect);
            markIncorrectSpinner = sectionView.findViewById(R.id.spnr_markIncorrect);
            digitsSpinner = sectionView.findViewById(R.id.spnr_digits);
            rowsSpinner = sectionView.findViewById(R.id.spnr_rows);
            columnsSpinner = sectionView.findViewById(R.id.spnr_columns);
            decimalAllowedBox = sectionView.findViewById(R.id.checkBox_deciaml_allowed);
            partialAllowBox = sectionView.findViewById(R.id.checkBox_partialAllow);
            optionalAllowBox = sectionView.findViewById(R.id.checkBox_optionalAllowed);
            negativeSignBox = sectionView.findViewById(R.id.checkBox_nagativeSign);
            numericalLayout = sectionView.findViewById(R.id.layout_numerical);
            matrixLayout = sectionView.findViewById(R.id.layout_matrix);
            optionalLayout = sectionView.findViewById(R.id.layout_optional);
            attemptBySpinner = sectionView.findViewById(R.id.spnr_selectAttempstsBy);
            noOfQueToAttemptSpinner = sectionView.findViewById(R.id.spnr_noOfQueToAttempt);

            digitsSpinner.setAdapter(digitsAdapter);
            noOfQuestionsSpinner.setAdapter(questionCountAdapter);
            noOfQueToAttemptSpinner.setAdapter(attemptCountAdapter);
            questionTypeSpinner.setAdapter(typeAdapter);
            columnsSpinner.setAdapter(columnsAdapter);
            rowsSpinner.setAdapter(rowsAdapter);
            attemptBySpinner.setAdapter(attemptByAdapter);


            sectionNameField.setText(name);
            // Puts the cursor after the prefilled name.
            sectionNameField.setSelection(sectionNameField.getText().length());
            noOfQuestionsSpinner.setSelection(0);
            // Defaults: type position 3 maps to FIVEOPTION in getQuestionType, and row position 3
            // and column position 4 become 4 rows and 5 columns in the matrix payload.
            questionTypeSpinner.setSelection(3);
            rowsSpinner.setSelection(3);
            columnsSpinner.setSelection(4);
            // Both mark lists must be non-empty, because setMarkLists falls back to index 0.
            setMarkLists(correctMarks,incorrectMarks);
            setupQuestionTypeListener();
            setupNoOfQuestionListener();
            setupOptionalListener();
            setupHelpButtons();

        }
    }


    public final void setupNoOfQuestionListener() {
        noOfQuestionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Attempt choices run from 1 to position+1; for example, position 4 gives 1, 2, 3,
                // 4 and 5. A fresh adapter is installed each time instead of the old one being
                // edited.
                Integer[] noList = new Integer[position+1];
                for(int i = 0;i < noList.length; i++){
                    noList[i] = i+1;
                }
                attemptCountAdapter = new ArrayAdapter<>(context, R.layout.spinner_item, noList);
                noOfQueToAttemptSpinner.setAdapter(attemptCountAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Shows a dialog for a new correct-answer mark. Empty input is ignored, and unparsable or
     * negative input shows an error toast and clears the field. A value already in correctMarks
     * just closes the dialog. Any other value, zero included, is added to plus_mark_json, and then
     * the section is passed to listener.onAction.
     */
    public final void showAddPlusMarkDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context,R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_marks, null);
        builder.setView(dialogView);
        builder.setTitle(R.string.add);

        TextView tvMarks = dialogView.findViewById(R.id.textView_marks);
        tvMarks.setText(R.string.mark_for_correct);

        final EditText marksField = dialogView.findViewById(R.id.editText_marks);

        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Blank input returns before parsing, so nothing is stored.
                if (marksField.getText().toString().trim().length() <1) return;

                Double positiveMarks;
                try {
                    positiveMarks = Double.valueOf(marksField.getText().toString().trim());
                } catch (NumberFormatException e) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_positive_marks, R.drawable.ic_error, R.drawable.toast_red);
                    marksField.setText("");
                    return;
                }
                if(positiveMarks < 0){
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_positive_marks, R.drawable.ic_error, R.drawable.toast_red);
                    marksField.setText("");
                }else {
                    // Uses Double equality, so typing 2 matches an existing 2.0; only the
                    // in-memory list is checked, not the stored JSON list.
                    if(correctMarks.contains(positiveMarks)){
                        dialogInterface.dismiss();
                        return;
                    }

                    SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    // Reads the stored JSON list, appends the new mark and writes the whole list
                    // back.
                    ArrayList<Double> markList = OmrEvaluatorUtils.parseDoubleList(sharedpreferences.getString("plus_mark_json", ""));
                    markList.add(positiveMarks);
                    String json = new Gson().toJson(markList);
                    // commit() writes synchronously, so the stored list is saved before onAction
                    // runs.
                    sharedpreferences.edit().putString("plus_mark_json", json).commit();

                    listener.onAction(section);
                    dialogInterface.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Same flow as showAddPlusMarkDialog but for incorrect-answer marks. Values above zero are
     * rejected, so 0 and negatives such as -0.25 are accepted and stored under minus_mark_json.
     */
    public final void showAddMinusMarkDialog() {
        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context,R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_add_marks, null);
        builder.setView(dialogView);
        builder.setTitle(R.string.add);

        TextView tvMarks = dialogView.findViewById(R.id.textView_marks);
        tvMarks.setText(R.string.mark_for_incorrect);

        final EditText marksField = dialogView.findViewById(R.id.editText_marks);

        builder.setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                if (marksField.getText().toString().trim().length() <1) return;

                Double negativeMarks;
                try {
                    negativeMarks = Double.valueOf(marksField.getText().toString().trim());
                } catch (NumberFormatException e) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_negative_marks, R.drawable.ic_error, R.drawable.toast_red);
                    marksField.setText("");
                    return;
                }
                if(negativeMarks > 0){
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_negative_marks, R.drawable.ic_error, R.drawable.toast_red);
                    marksField.setText("");
                }else {
                    // Checks for duplicates against the in-memory incorrectMarks only, as the
                    // correct-mark dialog does.
                    if(incorrectMarks.contains(negativeMarks)){
                        dialogInterface.dismiss();
                        return;
                    }

                    SharedPreferences sharedpreferences = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
                    ArrayList<Double> markList = OmrEvaluatorUtils.parseDoubleList(sharedpreferences.getString("minus_mark_json", ""));
                    markList.add(negativeMarks);
                    String json = new Gson().toJson(markList);
                    sharedpreferences.edit().putString("minus_mark_json", json).commit();

                    listener.onAction(section);
                    dialogInterface.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Builds the spinner rows for a mark list: Constants.HEADER first, then each mark through
     * Double.toString, so [1.0, 2.0] becomes HEADER, "1.0", "2.0". Because of this one-slot
     * offset, every mark lookup subtracts 1 from the spinner position.
     */
    public final ArrayList buildMarkList(ArrayList<Double> markList) {
        ArrayList<String> listOfMarks = new ArrayList();
        listOfMarks.add(Constants.HEADER);
        for(Double mark : markList){
            listOfMarks.add(mark.toString());
        }
        return listOfMarks;
    }

    /**
     * Unboxes the selected Integer. With no selection, getSelectedItem returns null and the cast
     * throws NullPointerException.
     */
    public int getNoOfQueToAttempt() {
        return (int) noOfQueToAttemptSpinner.getSelectedItem();
    }

    public int getNoOfQuestions() {
        return (int) noOfQuestionsSpinner.getSelectedItem();
    }

    public String getAttemptBy() {
        return (String) attemptBySpinner.getSelectedItem();
    }

    /**
     * Builds option settings only for DECIMAL and MATRIX and returns null for every other type.
     * Digits are position+2 (position 0 gives 2), and rows and columns are position+1.
     */
    public String getOptionPayloadJson() {
        if(getQuestionType() == AnswerOption.AnswerOptionType.DECIMAL){
            DecimalOptionPayload payload = new DecimalOptionPayload(negativeSignBox.isChecked(), digitsSpinner.getSelectedItemPosition()+2, decimalAllowedBox.isChecked());
            return new Gson().toJson(payload);
        }else if(getQuestionType() == AnswerOption.AnswerOptionType.MATRIX){
            MatrixOptionPayload payload = new MatrixOptionPayload(rowsSpinner.getSelectedItemPosition()+1, columnsSpinner.getSelectedItemPosition()+1);
            return new Gson().toJson(payload);
        }
        return null;
    }

    public String getSectionName() {
        return sectionNameField.getText().toString();
    }

    public LinearLayout getSectionView()  {
        return sectionView;
    }


    /**
     * Positions must follow the order of GridOptions.questionTypes, and setupQuestionTypeListener
     * relies on the same 7 for MATRIX and 8 for DECIMAL. Any other position, including -1 when
     * nothing is selected, falls back to FOUROPTION.
     */
    public AnswerOption.AnswerOptionType getQuestionType() {
        switch (questionTypeSpinner.getSelectedItemPosition()){
            case 0:
                return AnswerOption.AnswerOptionType.TRUEORFALSE;
            case 1:
                return AnswerOption.AnswerOptionType.THREEOPTION;
            case 2:
                return AnswerOption.AnswerOptionType.FOUROPTION;
            case 3:
                return AnswerOption.AnswerOptionType.FIVEOPTION;
            case 4:
                return AnswerOption.AnswerOptionType.SIXOPTION;
            case 5:
                return AnswerOption.AnswerOptionType.EIGHTOPTION;
            case 6:
                return AnswerOption.AnswerOptionType.TENOPTION;
            case 7:
                return AnswerOption.AnswerOptionType.MATRIX;
            case 8:
                return AnswerOption.AnswerOptionType.DECIMAL;
            default: return AnswerOption.AnswerOptionType.FOUROPTION;
        }
    }

    /**
     * Reads the spinner position, not selectedIncorrectMark, and subtracts 1 for the header. The
     * spinner must be at position 1 or higher, because get(-1) throws IndexOutOfBoundsException.
     */
    public double getMarkIncorrect() {
        return incorrectMarks.get(markIncorrectSpinner.getSelectedItemPosition()-1);
    }

    /**
     * Uses the same header offset as getMarkIncorrect, applied to correctMarks.
     */
    public double getMarkCorrect() {
        return correctMarks.get(markCorrectSpinner.getSelectedItemPosition()-1);
    }

    public boolean isPartialAllowed() {
        return partialAllowBox.isChecked();
    }

    public boolean isOptionalAllowed() {
        return optionalAllowBox.isChecked();
    }

    /**
     * Swaps in new mark lists and rebuilds both spinners. Each earlier selection is looked up by
     * value, and the first mark is used if it is missing. Example: with selectedCorrectMark 1.0
     * and the list [0.5, 1.0, 2.0], index 1 is found and the spinner moves to position 2. Both
     * lists must be non-empty, and the listeners are attached again at the end.
     */
    public void setMarkLists(ArrayList<Double> positiveMarks, ArrayList<Double> negativeMarks) {
        this.correctMarks = positiveMarks;
        this.incorrectMarks = negativeMarks;

        MarkListAdapter positiveMarksAdapter = new MarkListAdapter(context, buildMarkList(positiveMarks));
        MarkListAdapter negativeMarksAdapter = new MarkListAdapter(context, buildMarkList(negativeMarks));
        markCorrectSpinner.setAdapter(positiveMarksAdapter);
        markIncorrectSpinner.setAdapter(negativeMarksAdapter);

        int positiveIndex = positiveMarks.indexOf(selectedCorrectMark);
        if (positiveIndex < 0) positiveIndex = 0;
        // Stores the value that is actually selected; for example, 1.0 becomes 0.5 when 1.0 is no
        // longer in the list [0.5, 2.0].
        selectedCorrectMark = positiveMarks.get(positiveIndex);

        int negativeIndex = negativeMarks.indexOf(selectedIncorrectMark);
        if (negativeIndex < 0) negativeIndex = 0;
        selectedIncorrectMark = negativeMarks.get(negativeIndex);

        // the first spinner entry opens the add dialog, so marks start at position 1
        markCorrectSpinner.setSelection(positiveIndex+1);
        markIncorrectSpinner.setSelection(negativeIndex+1);

        setupMarkCorrectListener();
        setupMarkIncorrectListener();
    }

    /**
     * Reacts only to changes, so the block's starting visibility comes from the layout.
     */
    public final void setupOptionalListener() {
        optionalAllowBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked){
                    optionalLayout.setVisibility(View.VISIBLE);
                }else {
                    optionalLayout.setVisibility(View.GONE);
                }
            }
        });
    }
    public final void setupHelpButtons() {
        sectionView.findViewById(R.id.bt_help_partial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showDialog(context, null, R.string.partial_mark, R.string.msg_partial_mark_instruction, R.string.close, 0, 0, 0);
            }
        });
        sectionView.findViewById(R.id.bt_help_optional).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showDialog(context, null, R.string.optional_que, R.string.msg_option_mark_instruction, R.string.close, 0, 0, 0);
            }
        });
    }


    public final void setupMarkCorrectListener() {
        markCorrectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header entry. It opens the add dialog, then moves the spinner
                // back to the first real mark and records that mark, so the header never stays
                // selected.
                if(position == 0){
                    SectionEditor.this.showAddPlusMarkDialog();
                    markCorrectSpinner.setSelection(1);
                    selectedCorrectMark = SectionEditor.this.correctMarks.get(0);
                    return;
                }
                // Otherwise the header offset applies; for example, position 3 selects
                // correctMarks.get(2).
                selectedCorrectMark = SectionEditor.this.correctMarks.get(position - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public final void setupMarkIncorrectListener() {
        markIncorrectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Handles this spinner the same way as the correct-mark spinner, using the
                // incorrect-mark list and dialog.
                if(position == 0){
                    SectionEditor.this.showAddMinusMarkDialog();
                    markIncorrectSpinner.setSelection(1);
                    selectedIncorrectMark = SectionEditor.this.incorrectMarks.get(0);
                    return;
                }
                selectedIncorrectMark = SectionEditor.this.incorrectMarks.get(position - 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public final void setupQuestionTypeListener() {
        questionTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 8 (DECIMAL) shows the numerical settings and position 7 (MATRIX) the
                // matrix settings. Every other type hides both, so at most one is visible.
                if(position == 8){
                    numericalLayout.setVisibility(View.VISIBLE);
                }else {
                    numericalLayout.setVisibility(View.GONE);
                }
                if(position == 7){
                    matrixLayout.setVisibility(View.VISIBLE);
                }else {
                    matrixLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


}
