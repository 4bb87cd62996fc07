/*
 * Template section editor screen. It takes TemplateParams2 from the "SUBJECT_DETAIL" extra and
 * shows a title row for each subject, followed by one SectionEditorView for each of its sections.
 * On create it writes the edited values back into those params and passes them to
 * GenerateTemplateActivity as "TEMPLATE_DETAIL". sectionViews is indexed [subject][section] in the
 * same order as the params, which lets the create button pair each editor with its section.
 * onCreate must call initViews before buildSubjectViews, because initViews opens the preferences,
 * fills sequence and allocates the outer sectionViews array.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.Template.Section2;
import com.alveto.omrevaluator.Template.Subject2;
import com.alveto.omrevaluator.Template.TemplateParams2;

import java.util.ArrayList;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.MarkTypeTokens;
import unnamed.SectionEditorView;

public class SetTemplate2Activity extends AppCompatActivity {

    public SharedPreferences prefs;
    /**
     * Holds one row per subject, allocated in initViews. Each row is sized to that subject's
     * section count in buildSubjectViews.
     */
    public SectionEditorView[][] sectionViews;
    public LinearLayout templateLayout;
    public Button createTemplateButton, backButton;
    /**
     * Holds the numbers 1 to 225, filled in initViews and handed to every section editor.
     */
    public Integer[] sequence = new Integer[225];
    public SetTemplate2Activity activity = this;
    public TemplateParams2 templateParams;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_template2);

        // initViews dereferences these params at once, so the extra must be present and of this
        // type.
        templateParams = (TemplateParams2) getIntent().getSerializableExtra("SUBJECT_DETAIL");

        initViews(templateParams);
        bindCreateButton();
        bindBackButton();

        buildSubjectViews(templateParams.getSubjects());

    }

    /**
     * The stored plus and minus mark lists are read here once for the initial editors; the
     * marksChanged callback rereads them later.
     */
    public final void buildSubjectViews(Subject2[] subjectNames) {

        String plusMarkJson = prefs.getString("plus_mark_json", "");
        ArrayList<Double> plusMarks = AppUtils.parsePlusMarks(plusMarkJson, MarkTypeTokens.PLUS);

        // Minus marks
        String minusMarkJson = prefs.getString("minus_mark_json", "");
        ArrayList<Double> minusMarks = AppUtils.parseMinusMarks(minusMarkJson, MarkTypeTokens.MINUS);

        // Reloads the stored marks into every section editor when they change
        ConfirmCallback marksChanged = new ConfirmCallback() {
            @Override
            public void onConfirm(Object input) {
                // Reading preferences again, rather than reusing the lists captured above, picks
                // up marks saved after the screen was built.
                String plusMarkJson = prefs.getString("plus_mark_json", "");
                ArrayList<Double> plusMarks = AppUtils.parsePlusMarks(plusMarkJson, MarkTypeTokens.PLUS);

                // Minus marks
                String minusMarkJson = prefs.getString("minus_mark_json", "");
                ArrayList<Double> minusMarks = AppUtils.parseMinusMarks(minusMarkJson, MarkTypeTokens.MINUS);
                for (int i = 0; i < sectionViews.length; i++) {
                    for (int j = 0; j < sectionViews[i].length; j++) {
                        sectionViews[i][j].updateMarks(plusMarks, minusMarks);
                    }
                }
            }
        };
        // Adding subject layout
        for (int i = 0; i < subjectNames.length; i++) {

            LinearLayout layout = createSubjectLayout();
            layout.setBackgroundColor(getResources().getColor(R.color.colorAccent2));

            TextView title = createSubjectTitle(subjectNames[i].getSubName());
            title.setTextAppearance(this, R.style.Textview_Title_Style);
            title.setGravity(Gravity.CENTER);
            layout.addView(title, new LinearLayout.LayoutParams(ViewGroup
                    .LayoutParams.MATCH_PARENT, ViewGroup
                    .LayoutParams.WRAP_CONTENT));
            templateLayout.addView(layout);

            // Adding section layout
            Section2[] sections = subjectNames[i].getSections();
            // The row size equals the subject's section count, so bindCreateButton can index
            // sectionViews[i][j] for every section of the same params.
            sectionViews[i] = new SectionEditorView[sections.length];
            for (int j = 0; j < sections.length; j++) {
                // The default section label is the localized section string plus j + 1, so the
                // second section of a subject ends in 2.
                sectionViews[i][j] = new SectionEditorView(activity, sections[j], getString(R.string.section) + (j + 1), sequence, plusMarks, minusMarks, marksChanged);
                templateLayout.addView(sectionViews[i][j].getView());
            }

        }
    }

    /**
     * Builds a horizontal row that matches the parent width with small side margins; it holds the
     * subject title.
     */
    public final LinearLayout createSubjectLayout() {
        LinearLayout layoutSubject = new LinearLayout(this);
        layoutSubject.setOrientation(LinearLayout.HORIZONTAL);
        layoutSubject.setWeightSum(2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(5, 1, 5, 1);

        layoutSubject.setLayoutParams(layoutParams);
        return layoutSubject;
    }

    public final TextView createSubjectTitle(String subject) {

        TextView textViewSubjectName = new TextView(this);
        textViewSubjectName.setText(subject);
        textViewSubjectName.setTextSize(16);
        textViewSubjectName.setTextColor(getResources().getColor(R.color.colorBlack));
        textViewSubjectName.setPadding(15, 5, 5, 5);

        return textViewSubjectName;
    }

    public final void bindBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();

            }
        });
    }

    public final void bindCreateButton() {
        createTemplateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebuilds each section from its editor inside the same arrays held by
                // templateParams, so the params passed on carry the edited values.
                Subject2[] subjects = templateParams.getSubjects();
                for (int i = 0; i < subjects.length; i++) {
                    Section2[] sections = subjects[i].getSections();
                    for (int j = 0; j < sections.length; j++) {
                        sections[j] = new Section2();
                        String secName = sectionViews[i][j].getSectionName();
                        // A blank or whitespace-only name stops the whole build with a toast and
                        // no navigation. Sections rebuilt before that point stay replaced in the
                        // params.
                        if (secName.trim().equals("")) {
                            AppUtils.showToastRes(activity, R.string.toast_enter_section_nsme, R.drawable.ic_error, R.drawable.toast_red);
                            return;
                        }
                        sections[j].setName(secName);
                        sections[j].setNoOfQue(sectionViews[i][j].getNoOfQue());
                        sections[j].setPositiveMark(sectionViews[i][j].getPositiveMark());
                        sections[j].setNegetiveMark(sectionViews[i][j].getNegativeMark());
                        sections[j].setPartialAllowed(sectionViews[i][j].isPartialAllowed());
                        sections[j].setType(sectionViews[i][j].getType());
                        sections[j].setPayload(sectionViews[i][j].getPayload());
                        sections[j].setNoOfOptionalQue(sectionViews[i][j].getNoOfOptionalQue());
                        sections[j].setOptionalType(sectionViews[i][j].getOptionalType());
                        sections[j].setOptionalAllowed(sectionViews[i][j].isOptionalAllowed());
                    }
                    subjects[i].setSections(sections);
                }
                Intent intent = new Intent(activity, GenerateTemplateActivity.class);
                intent.putExtra("TEMPLATE_DETAIL", templateParams);
                startActivity(intent);
            }
        });
    }

    public final void initViews(TemplateParams2 templateParams2) {
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        templateLayout = (LinearLayout) findViewById(R.id.layoutTemplate);
        createTemplateButton = (Button) findViewById(R.id.button_createTemplate);
        backButton = (Button) findViewById(R.id.button_back);

        Subject2[] subjects = templateParams2.getSubjects();

        // Fills sequence[i] with i + 1, so index 0 holds 1 and index 224 holds 225.
        for (int i = 0; i < sequence.length; i++) {
            int t = i + 1;
            sequence[i] = t;
        }
        sectionViews = new SectionEditorView[subjects.length][];

    }
}
