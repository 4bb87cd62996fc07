/*
 * Shows exam response analysis in two tabs. The activity reads an exam id and an exam type from
 * the intent that started it. It builds an option-response fragment and a question-response
 * fragment, each carrying those same two values as arguments, and the inner adapter hands them to
 * a ViewPager whose tabs TabLayout binds. The adapter reads the activity's fragment fields
 * whenever the pager asks for a page, so those fields are the state that onCreate and the adapter
 * share.
 */
package com.alveto.omrevaluator.exams.analysis;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.google.android.material.tabs.TabLayout;

import unnamed.BaseActivity;
import unnamed.QuestionResponseFragment;
import unnamed.OptionResponseFragment;

public class AnalysisActivity extends BaseActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public AnalysisPagerAdapter pagerAdapter;

    public ExamId examId;
    public String examType;
    /**
     * Both fragment fields stay null until the last two lines of onCreate assign them.
     */
    public OptionResponseFragment optionFragment = null;
    public QuestionResponseFragment questionFragment = null;

    public static QuestionResponseFragment getQuestionFragment(AnalysisActivity activity) {
        return activity.questionFragment;
    }

    public static OptionResponseFragment getOptionFragment(AnalysisActivity activity) {
        return activity.optionFragment;
    }

    public class AnalysisPagerAdapter extends FragmentPagerAdapter {
        public AnalysisPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Tab 0 is the option view and tab 1 the question view. Any other position falls back
            // to the option fragment, the same fallback getPageTitle uses for titles.
            switch (position) {
                case 0:return optionFragment;
                case 1:return questionFragment;
            }
            return getOptionFragment(AnalysisActivity.this);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0: return getString(R.string.option_response);
                case 1: return getString(R.string.answer_response);
            }
            return getString(R.string.option_response);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation only closes this activity; it does not start a parent screen.
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analysis);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        pagerAdapter  = new AnalysisPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // These extra keys are the same keys the two factory methods put into each fragment's
        // arguments, so both fragments get exactly what this activity was started with.
        examId = (ExamId)getIntent().getSerializableExtra("EXAM_ID");
        examType = getIntent().getStringExtra("EXAM_TYPE");
        optionFragment = newOptionFragment(examId ,examType);
        questionFragment = newQuestionFragment(examId,examType);
    }

    /**
     * Packs the exam id and type into a new Bundle under EXAM_ID and EXAM_TYPE. A null id or type
     * is stored as it is.
     */
    public static QuestionResponseFragment newQuestionFragment(ExamId examId, String examType) {
        Bundle arg = new Bundle();
        arg.putSerializable("EXAM_ID", examId);
        arg.putString("EXAM_TYPE", examType);
        QuestionResponseFragment _fQuestionResponse = new QuestionResponseFragment();
        _fQuestionResponse.setArguments(arg);
        return _fQuestionResponse;
    }

    public static OptionResponseFragment newOptionFragment(ExamId examId, String examType) {
        Bundle arg = new Bundle();
        arg.putSerializable("EXAM_ID", examId);
        arg.putString("EXAM_TYPE", examType);
        OptionResponseFragment _fQuesReport = new OptionResponseFragment();
        _fQuesReport.setArguments(arg);
        return _fQuesReport;
    }


}
