/*
 * Second step of template creation: it takes the subject list chosen on the previous screen and
 * shows one labelled row per subject, each followed by a SectionEditor for every section. On Next
 * it copies each editor's values back into those subjects and passes the whole template on to
 * GenerateTemplateActivity. onCreate must run initViews before buildSections, because
 * buildSections reads preferences, adds views to mLayoutTemplate and fills the sectionEditors rows
 * that initViews allocates. sectionEditors is indexed [subject][section] in the same order as the
 * subject and section arrays, and setNextListener relies on that match when it writes results
 * back.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;

import java.util.ArrayList;

import unnamed.ActionCallback;
import unnamed.BaseActivity;
import unnamed.Constants;
import unnamed.OmrEvaluatorUtils;
import unnamed.SectionEditor;

public class SetTemplate2Activity extends BaseActivity {

    public Button nextButton;
    public Button previousButton;
    public SharedPreferences preferences;
    /**
     * Kept so the anonymous listeners can refer to the activity without qualifying this.
     */
    public SetTemplate2Activity self = this;
    public LinearLayout mLayoutTemplate;
    public TemplateParams2 mTemplateParams;
    /**
     * Filled with 1 through 225 in initViews, and the same array is handed to every SectionEditor.
     */
    public Integer[] numbers = new Integer[225];

    /**
     * Scales by screen density and truncates toward zero: 12 dp at density 2.0 gives 24 px, while
     * at density 1.33 it gives 15.96, cut down to 15.
     */
    private int dpToPx(int dp, Context ctx) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density);
    }

    /**
     * Only the outer array is created in initViews; a subject's inner array stays null until
     * buildSections reaches that subject.
     */
    public SectionEditor[][] sectionEditors;

    public final void buildSections(Subject2[] subjects) {

        // The stored mark lists are merged with the defaults once here to construct the editors.
        // The callback below repeats the same read so that later changes to the stored values
        // reach editors already on screen.
        String pluMarksCsv = preferences.getString("plus_mark_json", "");
        ArrayList plusMarkList = OmrEvaluatorUtils.mergeAscending(pluMarksCsv, Constants.DEFAULT_PLUS_MARKS);
        String minusMarksCsv = preferences.getString("minus_mark_json", "");
        ArrayList minusMarkList = OmrEvaluatorUtils.mergeDescending(minusMarksCsv, Constants.DEFAULT_MINUS_MARKS);
        // Reloads the stored mark lists into every section editor
        ActionCallback c = new ActionCallback() {
            @Override
            public void onAction(Object context) {
                String pluMarksCsv = preferences.getString("plus_mark_json", "");
                ArrayList plusMarkList = OmrEvaluatorUtils.mergeAscending(pluMarksCsv, Constants.DEFAULT_PLUS_MARKS);
                String minusMarksCsv = preferences.getString("minus_mark_json", "");
                ArrayList minusMarkList = OmrEvaluatorUtils.mergeDescending(minusMarksCsv, Constants.DEFAULT_MINUS_MARKS);

                // Walks every editor, so it assumes buildSections has filled every row before any
                // editor fires the callback.
                for ( int i = 0; i < sectionEditors.length; i++) {
                    for ( int j = 0; j < sectionEditors[i].length; j++) {
                        sectionEditors[i][j].setMarkLists(plusMarkList, minusMarkList);
                    }
                }
            }
        };

        for (int i = 0; i < subjects.length; i++) {
            LinearLayout subjectLayout = createSubjectRow();
            TextView label = createSubjectLabel(subjects[i].getSubName());
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            subjectLayout.addView(label, labelParams);

            mLayoutTemplate.addView(subjectLayout);

            Section2[] sections = subjects[i].getSections();
            // Sized from the section array received from the previous screen, so the editor grid
            // matches subjects[i].getSections() index for index.
            sectionEditors[i] = new SectionEditor[sections.length];
            for ( int j = 0; j < sections.length; j++) {
                // The default title is the localized word followed by a 1-based index, so the
                // third section ends in 3.
                sectionEditors[i][j] = new SectionEditor(self, sections[j], getString(R.string.section) + (j + 1), numbers, plusMarkList, minusMarkList, c);
                mLayoutTemplate.addView(sectionEditors[i][j].getSectionView());
            }
        }
        // Called after all rows are added so the touch listeners reach every editor view created
        // above.
        hideKeyboardForViewsExceptEditText(mLayoutTemplate);
    }

    public final LinearLayout createSubjectRow() {
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setWeightSum(2f);
        ll.setBackgroundResource(R.drawable.box_view_background);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llParams);
        return ll;
    }

    public final TextView createSubjectLabel(String text) {
        TextView subjectLabel = new TextView(this);
        subjectLabel.setText(text);
        subjectLabel.setBackgroundColor(getResources().getColor(R.color.colorBackground));
        subjectLabel.setGravity(Gravity.CENTER_VERTICAL);
        subjectLabel.setTextAppearance(R.style.TextView_Label_16_bold);
        subjectLabel.setPadding(
                dpToPx(12, this),
                dpToPx(8, this),
                dpToPx(12, this),
                dpToPx(8, this)
        );
        return subjectLabel;
    }

    public final void setPreviousListener() {
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });
    }

    public final void setNextListener() {
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes into the same subject and section arrays held by mTemplateParams, so the
                // object sent on is the one received, now filled in.
                Subject2[] subjects = mTemplateParams.getSubjects();
                for (int i = 0; i < subjects.length; i++) {
                    Section2[] sections = subjects[i].getSections();
                    for (int j = 0; j < sections.length; j++) {
                        sections[j] = new Section2();
                        String sectionName = sectionEditors[i][j].getSectionName();
                        // A blank or whitespace-only section name shows a toast and leaves without
                        // opening the next screen.
                        if (sectionName.trim().equals("")) {
                            OmrEvaluatorUtils.showResToast(
                                    self,
                                    R.string.enter_section_nsme,
                                    R.drawable.ic_error,
                                    R.drawable.toast_red);
                            return;
                        }
                        sections[j].setName(sectionName);
                        sections[j].setNoOfQue(sectionEditors[i][j].getNoOfQuestions());
                        sections[j].setPositiveMark(sectionEditors[i][j].getMarkCorrect());
                        sections[j].setNegetiveMark(sectionEditors[i][j].getMarkIncorrect());
                        sections[j].setPartialAllowed(sectionEditors[i][j].isPartialAllowed());
                        sections[j].setType(sectionEditors[i][j].getQuestionType());
                        sections[j].setPayload(sectionEditors[i][j].getOptionPayloadJson());
                        sections[j].setNoOfOptionalQue(sectionEditors[i][j].getNoOfQueToAttempt());
                        sections[j].setOptionalType(sectionEditors[i][j].getAttemptBy());
                        sections[j].setOptionalAllowed(sectionEditors[i][j].isOptionalAllowed());
                    }
                    subjects[i].setSections(sections);
                }
                // The finished template goes out under "TEMPLATE_DETAIL", not the "SUBJECT_DETAIL"
                // key this screen reads.
                Intent i = new Intent(self, GenerateTemplateActivity.class);
                i.putExtra("TEMPLATE_DETAIL", mTemplateParams);
                startActivity(i);

            }
        });
    }

    public final void initViews(TemplateParams2 templateParams) {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        preferences = getSharedPreferences("MyPref", MODE_PRIVATE);
        mLayoutTemplate = findViewById(R.id.layoutTemplate);
        nextButton = findViewById(R.id.button_next);
        previousButton = findViewById(R.id.button_previous);
        Subject2[] subjects = templateParams.getSubjects();
        // numbers[0] holds 1 and numbers[224] holds 225.
        for (int i = 0; i < numbers.length; i++) {
            numbers[i] = (i + 1);
        }
        sectionEditors = new SectionEditor[subjects.length][];
    }

    /**
     * Recurses through the view tree. Every view that is not an EditText hides the soft keyboard
     * when touched, and returning false lets the touch go on to the view's normal handling.
     * EditText views are left alone so tapping them can still bring up the keyboard.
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
                hideKeyboardForViewsExceptEditText(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_template2);
        // Read under "SUBJECT_DETAIL", the key SetTemplateActivity writes. If the extra is absent
        // this is null, and initViews throws when it calls getSubjects.
        mTemplateParams = (TemplateParams2) getIntent().getSerializableExtra("SUBJECT_DETAIL");
        initViews(mTemplateParams);
        setNextListener();
        setPreviousListener();
        buildSections(mTemplateParams.getSubjects());
    }
}
