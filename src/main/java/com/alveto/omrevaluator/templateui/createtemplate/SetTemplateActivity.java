/*
 * First step of template creation: the user picks a digit count, a set count and a number of
 * subjects, names each subject and chooses its section count from a spinner. Next then packs these
 * into a TemplateParams2 for SetTemplate2Activity. Each subject is one horizontal row kept in
 * subjectRows and mirrored in layoutForSubjects. updateRows adds or removes rows only at the end,
 * so the list length follows subjectCount. The plus and minus buttons change in-memory counters
 * within fixed bounds and show each new value in its TextView. onCreate must call initViews first,
 * since every listener setter and updateRows use the views, list and adapter it creates.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.OmrEvaluatorUtils;

public class SetTemplateActivity extends BaseActivity {

    public TextView digitText;
    public TextView setText;
    public TextView subjectNoText;

    public ImageButton addDigitButton;
    public ImageButton subtractDigitButton;
    public ImageButton addSetButton;
    public ImageButton subtractSetButton;
    public ImageButton addSubjectButton;
    public ImageButton subtractSubjectButton;

    public LinearLayout layoutForSubjects;
    public Button nextButton;

    /**
     * Row i holds, in child order, the number label, the name EditText and the section Spinner;
     * setNextListener reads children 1 and 2 by position.
     */
    public ArrayList<LinearLayout> subjectRows;
    /**
     * One adapter offering "1" to "10" is shared by the spinners of all rows.
     */
    public ArrayAdapter<String> spinnerAdapter;
    public SetTemplateActivity self = this;
    public SharedPreferences preferences;
    public SharedPreferences.Editor preferencesEditor;

    /**
     * Starting values. Only the button listeners enforce bounds: digits 2 to 9, sets 1 to 9,
     * subjects 1 to 10.
     */
    public int digitCount = 5;
    public int setCount = 1;
    public int subjectCount = 1;


    private int dpToPx(int dp, Context ctx) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Removes rows from the end down to index subjectCount. With 5 rows and subjectCount 3, rows 4
     * and 3 go, and rows 0 to 2 keep their typed names and spinner choices. When the list is no
     * longer than subjectCount, nothing is removed.
     */
    private void removeSubjectRows(int subjectCount) {
        for (int i = subjectRows.size() - 1; i >= subjectCount; i--) {
            layoutForSubjects.removeView(subjectRows.get(i));
            subjectRows.remove(i);
        }
    }

    /**
     * Appends rows from the current size up to subjectCount and keeps the existing ones. With 2
     * rows and subjectCount 4 it builds rows 2 and 3, labelled 3 and 4.
     */
    private void addSubjectRows(int subjectCount) {
        for (int i = subjectRows.size(); i < subjectCount; i++) {
            subjectRows.add(new LinearLayout(this));
            subjectRows.get(i).setOrientation(LinearLayout.HORIZONTAL);
            subjectRows.get(i).setWeightSum(5f);
            LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            linearLayoutParam.setMargins(2, 0, 2, 0);
            subjectRows.get(i).setPadding(
                    dpToPx(12, this),
                    dpToPx(8, this),
                    dpToPx(12, this),
                    dpToPx(8, this));
            subjectRows.get(i).setBackgroundColor(getResources().getColor(R.color.colorWhite));
            subjectRows.get(i).setLayoutParams(linearLayoutParam);

            TextView mTextViewQuestion = new TextView(this);
            mTextViewQuestion.setText(" " + (i + 1));
            mTextViewQuestion.setPadding(5, 5, 5, 5);
            mTextViewQuestion.setTextAppearance(R.style.TextView_Label_14);
            LinearLayout.LayoutParams quesNameParam = new LinearLayout.LayoutParams(dpToPx(60, this), LinearLayout.LayoutParams.WRAP_CONTENT);
            // Insertion indices 0, 1 and 2 fix the child order that setNextListener depends on.
            subjectRows.get(i).addView(mTextViewQuestion, 0, quesNameParam);

            final EditText subjectName = new EditText(this);
            // Prefilled with the localized word and the row number, such as "Subject 3", so Next
            // passes validation without typing; the cursor is then placed at the end.
            subjectName.setText(getString(R.string.subject) + " " + (i + 1));
            subjectName.setInputType(InputType.TYPE_CLASS_TEXT);
            subjectName.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            subjectName.setTextAppearance(R.style.Edittext_Style_14);
            subjectName.setMaxLines(1);
            subjectName.setBackgroundResource(R.drawable.box_view_background);
            // Subject names are capped at 50 characters.
            subjectName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            subjectName.setSelection(subjectName.getText().length());
            subjectName.setPadding(dpToPx(12, this), 0, dpToPx(12, this), 0);
            LinearLayout.LayoutParams subjectNameLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            subjectName.setMinHeight(dpToPx(40, this));
            subjectNameLayoutParam.setMargins(0, 0, dpToPx(16, this), 0);
            // Weight 5 equals the row's weight sum, so the name field takes the space left after
            // the 60 dp label and the 80 dp spinner.
            subjectNameLayoutParam.weight = 5;
            subjectRows.get(i).addView(subjectName, 1, subjectNameLayoutParam);


            Spinner spinner = new Spinner(this);
            spinner.setAdapter(spinnerAdapter);
            spinner.setGravity(Gravity.CENTER);
            spinner.setBackgroundResource(R.drawable.background_box_spinner);
            LinearLayout.LayoutParams spinnerLayoutParam = new LinearLayout.LayoutParams(dpToPx(80, this), dpToPx(40, this));
            spinnerLayoutParam.setMargins(dpToPx(5, this), dpToPx(0, this), dpToPx(5, this), dpToPx(0, this));
            spinnerLayoutParam.gravity = Gravity.CENTER;


            subjectRows.get(i).addView(spinner, 2, spinnerLayoutParam);
            layoutForSubjects.addView(subjectRows.get(i));

            // The cursor is shown only while the field has focus.
            subjectName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        subjectName.setCursorVisible(true);
                    } else {
                        subjectName.setCursorVisible(false);

                    }
                }
            });

        }
    }

    private void initViews() {
        preferences = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        digitText = findViewById(R.id.textView_digit);
        setText = findViewById(R.id.textView_set);
        subjectNoText = findViewById(R.id.textView_subjectNo);
        addDigitButton = findViewById(R.id.imageButton_addDigit);
        subtractDigitButton = findViewById(R.id.imageButton_subtractDigit);
        addSetButton = findViewById(R.id.imageButton_addSet);
        subtractSetButton = findViewById(R.id.imageButton_subtractSet);
        addSubjectButton = findViewById(R.id.imageButton_addSubject);
        subtractSubjectButton = findViewById(R.id.imageButton_subtractSubject);
        layoutForSubjects = findViewById(R.id.layoutForSubjects);
        nextButton = findViewById(R.id.button_next);

        // The values "1" to "10" become the section-count choices; Next parses the selected string
        // back to an int.
        String[] sets = new String[10];
        for (int i = 0; i < sets.length; i++) {
            sets[i] = "" + (i + 1);
        }
        subjectRows = new ArrayList<>();
        spinnerAdapter = new ArrayAdapter<String>(self, R.layout.spinner_item, sets);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public final void setAddDigitListener() {
        addDigitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Digits stop at 9 here; the subtract listener stops them at 2.
                if (digitCount < 9) {
                    digitCount++;
                    digitText.setText("" + digitCount);
                }
            }
        });
    }

    public final void setSubtractDigitListener() {
        subtractDigitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (digitCount > 2) {
                    digitCount--;
                    digitText.setText("" + digitCount);
                }
            }
        });
    }

    public final void setSubtractSetListener() {
        subtractSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setCount > 1) {
                    setCount--;
                    setText.setText("" + setCount);
                }
            }
        });
    }

    public final void setAddSetListener() {
        addSetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets stop at 9 here; the subtract listener keeps at least 1.
                if (setCount < 9) {
                    setCount++;
                    setText.setText("" + setCount);
                }
            }
        });
    }

    public final void setSubtractSubjectListener() {
        subtractSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one subject row always remains.
                if (subjectCount > 1) {
                    subjectCount--;
                    subjectNoText.setText("" + subjectCount);
                    updateRows(subjectCount);
                }
            }
        });
    }

    /**
     * When the counts are equal, the else branch runs and removeSubjectRows removes nothing. On
     * the first call from onCreate, the list is empty and subjectCount is 1, so one row is built.
     */
    public final void updateRows(int subjectCount) {
        if (subjectCount > subjectRows.size()) {
            addSubjectRows(subjectCount);
        } else {
            removeSubjectRows(subjectCount);
        }
    }

    public final void setAddSubjectListener() {
        addSubjectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subjects stop at 10.
                if (subjectCount < 10) {
                    subjectCount++;
                    subjectNoText.setText("" + subjectCount);
                    updateRows(subjectCount);
                }
            }
        });
    }

    public final void setNextListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the row count rather than subjectCount; updateRows keeps the two equal.
                int noOfSubjects = subjectRows.size();
                Subject2[] subjects = new Subject2[noOfSubjects];
                for (int i = 0; i < noOfSubjects; i++) {
                    EditText editText = (EditText) subjectRows.get(i).getChildAt(1);
                    Spinner spinner = (Spinner) subjectRows.get(i).getChildAt(2);
                    // The first blank name shows a toast and stops the loop before any screen
                    // change.
                    if (editText.getText().toString().trim().equals("")) {
                        OmrEvaluatorUtils.showResToast(
                                self,
                                R.string.enter_subject_name,
                                R.drawable.ic_error,
                                R.drawable.toast_red);
                        return;
                    }
                    subjects[i] = new Subject2();
                    subjects[i].setSubName(editText.getText().toString());
                    int sectionCount = Integer.parseInt(spinner.getSelectedItem().toString());
                    // Only the array length is set here and its slots stay null for
                    // SetTemplate2Activity to fill; choosing "3" gives three empty section slots.
                    subjects[i].setSections(new Section2[sectionCount]);
                }
                TemplateParams2 templateParams = new TemplateParams2(digitCount, setCount, subjects);
                Intent intent = new Intent(self, SetTemplate2Activity.class);
                // SetTemplate2Activity reads this under the same "SUBJECT_DETAIL" key.
                intent.putExtra("SUBJECT_DETAIL", templateParams);
                startActivity(intent);
            }
        });
    }

    public final void setBackListener() {
        findViewById(R.id.button_backToHome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Walks the whole view tree. Each view that is not an EditText hides the keyboard on touch and
     * returns false, so the touch still reaches its normal handling.
     */
    public void hideKeyboardForViewsExceptEditText(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    OmrEvaluatorUtils.hideKeyboard(self, view);
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardForViewsExceptEditText(innerView);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_template);
        initViews();
        setAddDigitListener();
        setSubtractDigitListener();
        setAddSetListener();
        setSubtractSetListener();
        setAddSubjectListener();
        setSubtractSubjectListener();
        setNextListener();
        setBackListener();
        // Builds the first row, since subjectCount starts at 1 and subjectRows starts empty.
        updateRows(subjectCount);
    }
}
