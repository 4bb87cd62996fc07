/*
 * Collects the first step of a template: a digit count, a set count, and a name and section count
 * for each subject, then hands them to SetTemplate2Activity. onCreate binds the views, wires each
 * plus/minus button to a bounded counter shown in a TextView, and builds the first subject row.
 * Changes to the subject count go through adjustSubjectRows, which keeps the subjectRows list and
 * subjectsLayout in step. The next button reads each row's EditText and Spinner, builds a Subject2
 * array, and sends it inside a TemplateParams2 under the extra "SUBJECT_DETAIL".
 */
package com.alveto.omrevaluator.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.Section2;
import com.alveto.omrevaluator.Template.Subject2;
import com.alveto.omrevaluator.Template.TemplateParams2;

import java.util.ArrayList;

import unnamed.AppUtils;

public class SetTemplateActivity extends AppCompatActivity {

    /**
     * Kept so the anonymous click listeners can reach the activity, since inside them this refers
     * to the listener.
     */
    public SetTemplateActivity activity = this;
    public Button nextButton;
    public TextView digitText, setCountText, subjectCountText;
    public ImageButton addDigitButton,subtractDigitButton, addSetButton, subtractSetButton,
            addSubjectButton, subtractSubjectButton;
    public LinearLayout subjectsLayout;
    public SharedPreferences preferences;
    public SharedPreferences.Editor editor;

    /**
     * The click handlers keep digitCount within 2..9, setCount within 1..9 and subjectCount within
     * 1..10; these starting values are not written to the TextViews by this class.
     */
    public int digitCount = 5, setCount = 1, subjectCount = 1;
    /**
     * Rows in display order, where entry i is subject i+1; each row's children are the serial
     * TextView at 0, the EditText at 1 and the Spinner at 2, positions the next button relies on.
     */
    public ArrayList<LinearLayout> subjectRows;
    /**
     * A single adapter is shared by every section spinner, and its strings must parse as integers
     * when the next button reads them.
     */
    public ArrayAdapter<String> sectionAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_template);

        // Must run before the setup calls, which dereference the button fields, and before
        // adjustSubjectRows, which needs subjectRows and sectionAdapter.
        bindViews();
        setupAddDigitButton();
        setupSubtractDigitButton();
        setupAddSetButton();
        setupSubtractSetButton();
        setupAddSubjectButton();
        setupSubtractSubjectButton();
        setupNextButton();
        setupBackButton();
        // subjectRows is empty here, so this adds exactly one row for the starting subjectCount of
        // 1.
        adjustSubjectRows(subjectCount);

    }

    public final void bindViews() {

        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = preferences.edit();

        digitText = (TextView) findViewById(R.id.textView_digit);
        setCountText = (TextView) findViewById(R.id.textView_set);
        subjectCountText = (TextView) findViewById(R.id.textView_subjectNo);
        addDigitButton = (ImageButton) findViewById(R.id.imageButton_addDigit);
        subtractDigitButton = (ImageButton) findViewById(R.id.imageButton_subtractDigit);
        addSetButton = (ImageButton) findViewById(R.id.imageButton_addSet);
        subtractSetButton = (ImageButton) findViewById(R.id.imageButton_subtractSet);
        addSubjectButton = (ImageButton) findViewById(R.id.imageButton_addSubject);
        subtractSubjectButton = (ImageButton) findViewById(R.id.imageButton_subtractSubject);

        subjectsLayout = (LinearLayout) findViewById(R.id.layoutForSubjects);
        nextButton = (Button) findViewById(R.id.button_next);

        subjectRows = new ArrayList<>();
        sectionAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.array_sections));
        // Keeps the soft keyboard hidden on entry even though the subject rows contain EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public final void setupAddDigitButton() {
        addDigitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(digitCount <9){
                    digitCount++;
                    digitText.setText(""+digitCount);
                }
            }
        });
    }

    public final void setupSubtractSetButton() {
        subtractSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(setCount >1){
                    setCount--;
                    setCountText.setText(""+setCount);
                }
            }
        });
    }

    public final void setupBackButton() {
        findViewById(R.id.button_backToHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes this screen without keeping the entered values.
                finish();
            }
        });
    }

    public final void setupSubtractDigitButton() {
        subtractDigitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lower bound of 2 pairs with the upper bound of 9 in setupAddDigitButton.
                if(digitCount >2){
                    digitCount--;
                    digitText.setText(""+digitCount);
                }
            }
        });
    }

    public final void setupAddSetButton() {
        addSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(setCount <9){
                    setCount++;
                    setCountText.setText(""+setCount);
                }
            }
        });
    }

    public final void setupAddSubjectButton() {

        addSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Caps subjects at 10; the row list is rebuilt only after the count and its label
                // change.
                if(subjectCount <10){
                    subjectCount++;
                    subjectCountText.setText(""+subjectCount);

                    adjustSubjectRows(subjectCount);
                }
            }
        });
    }

    public final void setupSubtractSubjectButton() {

        subtractSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(subjectCount >1){
                    subjectCount--;
                    subjectCountText.setText(""+subjectCount);

                    adjustSubjectRows(subjectCount);
                }
            }
        });
    }

    /**
     * When the target equals the current size, the remove branch runs and its loop does nothing.
     */
    public final void adjustSubjectRows(int currentRowCount) {
        if(currentRowCount >subjectRows.size()){
            addSubjectRows(currentRowCount);
        }else{
            removeSubjectRows(currentRowCount);
        }

    }

    public final void removeSubjectRows(int currentRowCount) {
        // Walks from the end down so removing by index never shifts entries not yet visited; with
        // 4 rows and a target of 2 it removes index 3, then index 2.
        for (int index = subjectRows.size()-1; index >= currentRowCount ; index--) {
            // Removing from both the parent layout and the list keeps the two in the same order
            // and length.
            subjectsLayout.removeView(subjectRows.get(index));
            subjectRows.remove(index);
        }
    }

    public final void addSubjectRows(int currentRowCount) {
        // Starts at the current size so existing rows and their typed text are kept; with 2 rows
        // and a target of 4 it builds indexes 2 and 3, labelled 3 and 4.
        int index = subjectRows.size();
        while(index < currentRowCount) {

            // Create a new layout for a row
            subjectRows.add(new LinearLayout(this));
            subjectRows.get(index).setOrientation(LinearLayout.HORIZONTAL);
            // With a weight sum of 5 and an edit-text weight of 5, the EditText takes all space
            // left after the fixed-width serial label and spinner.
            subjectRows.get(index).setWeightSum(5);

            LinearLayout.LayoutParams rowLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayoutParam.setMargins(dpToPx(5,this),
                    dpToPx(5,this),
                    dpToPx(5,this),
                    dpToPx(5,this));

            subjectRows.get(index).setBackgroundColor(getResources().getColor(R.color.colorWhite));
            subjectRows.get(index).setLayoutParams(rowLayoutParam);

            // Add serial number view element
            TextView serialNumberTextView = new TextView(this);
            // Serial numbers are 1-based, so index 0 shows " 1".
            serialNumberTextView.setText(" "+(index+1));
            serialNumberTextView.setPadding(5,5,5,5);
            serialNumberTextView.setTextSize(16);
            serialNumberTextView.setGravity(Gravity.CENTER);
            serialNumberTextView.setTextColor(getResources().getColor(R.color.colorBlack));
            LinearLayout.LayoutParams serialNoParams = new LinearLayout.LayoutParams(dpToPx(80, this), LinearLayout.LayoutParams.WRAP_CONTENT);
            subjectRows.get(index).addView(serialNumberTextView, 0, serialNoParams);

            // Add edit text to enter subject
            EditText editText = new EditText(this);
            // A default name means a new row passes the empty-name check unless the user clears
            // it.
            editText.setText(getString(R.string.subject) + " "+(index+1));
            editText.setInputType(EditorInfo.TYPE_CLASS_TEXT);
            editText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            editText.setTextColor(getResources().getColor(R.color.colorDarkGrey));
            editText.setGravity(Gravity.CENTER);
            editText.setMaxLines(1);
            editText.setBackground(getDrawable(R.drawable.background_edit_text_white_35dp));
            editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50)});
            // Puts the cursor after the default text so typing appends to it.
            editText.setSelection(editText.getText().length());
            editText.setPadding(dpToPx(10,this),0,dpToPx(10,this),0);
            LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            editTextLayoutParams.weight = 5;
            // Inserted at position 1 and the spinner at position 2, matching the getChildAt calls
            // in setupNextButton.
            subjectRows.get(index).addView(editText, 1, editTextLayoutParams);

            // Spinner to select section count
            Spinner sectionSpinner = new Spinner(this);
            sectionSpinner.setBackground(getDrawable(R.drawable.background_spinner_white_35dp));
            sectionSpinner.setAdapter(sectionAdapter);
            sectionSpinner.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams sectionSpinnerLayoutParams = new LinearLayout.LayoutParams(dpToPx(80,this), dpToPx(35,this));
            sectionSpinnerLayoutParams.setMargins(dpToPx(5,this),
                    dpToPx(0,this),
                    dpToPx(5,this),
                    dpToPx(0,this));
            sectionSpinnerLayoutParams.gravity = Gravity.CENTER;
            subjectRows.get(index).addView(sectionSpinner, 2, sectionSpinnerLayoutParams);

            // Appended at the end of subjectsLayout, matching the row's position in subjectRows.
            subjectsLayout.addView(subjectRows.get(index));

            index++;
        }
    }

    public final void setupNextButton() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read and verify subject details
                int numberOfSubjects = subjectRows.size();
                Subject2[] subjects = new Subject2[numberOfSubjects];
                for(int i=0;i<numberOfSubjects; i++){
                    EditText subjectEditText = (EditText) subjectRows.get(i).getChildAt(1);
                    Spinner sectionSpinner = (Spinner) subjectRows.get(i).getChildAt(2);

                    // A blank or whitespace-only name aborts the whole click with a toast and no
                    // navigation, and any Subject2 objects already built are discarded; a valid
                    // name is stored untrimmed.
                    if(subjectEditText.getText().toString().trim().equals("")){
                        AppUtils.showToast(activity, R.string.toast_enter_subject_name, R.drawable.ic_error, R.drawable.toast_red);
                        return;
                    }else{
                        subjects[i] = new Subject2();
                        subjects[i].setSubName(subjectEditText.getText().toString());

                        // The spinner's selected text is parsed as the section count, and a
                        // Section2 array of that length is created with every element still null.
                        int sections = Integer.parseInt(sectionSpinner.getSelectedItem().toString());
                        Section2[] sections2 = new Section2[sections];
                        subjects[i].setSections(sections2);
                    }
                }
                TemplateParams2 params = new TemplateParams2(digitCount, setCount, subjects);
                Intent intent = new Intent(activity, SetTemplate2Activity.class);
                // Passing an object as an extra requires TemplateParams2 to be Serializable or
                // Parcelable.
                intent.putExtra("SUBJECT_DETAIL", params);
                startActivity(intent);
            }
        });
    }

    /**
     * Multiplies by the screen density and truncates toward zero; 80 dp at density 2.75 gives 220
     * px, and 5 dp at density 1.5 gives 7.5, which becomes 7.
     */
    public final int dpToPx(int dp, Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((dp) * density);
    }
}
