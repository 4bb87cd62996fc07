/*
 * Shows exam analysis as two swipeable tabs: an option-response page and an answer-response page.
 * onCreate wires the toolbar, ViewPager and TabLayout, then reads the exam id and type from the
 * launching intent. It builds both fragments with those values as arguments. The inner adapter
 * does not create fragments itself; it hands back the two instances held in the activity's fields.
 */
package com.alveto.omrevaluator.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;
import com.google.android.material.tabs.TabLayout;

import unnamed.AnswerResponseFragment;
import unnamed.BasePagerAdapter;
import unnamed.OptionResponseFragment;

public class AnalysisActivity extends AppCompatActivity {

    public ViewPager viewPager;
    public SectionsPagerAdapter pagerAdapter;
    public TabLayout tabLayout;
    /**
     * Built once per onCreate and returned by the pager adapter; null until onCreate assigns them.
     */
    public OptionResponseFragment optionResponseFragment = null;
    public AnswerResponseFragment answerResponseFragment = null;
    public ExamId examId;
    public String examType;

    /**
     * Finishes the activity and reports the event as handled by returning true.
     */
    @Override
    public boolean m() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the ViewPager with the sections adapter.
        setContentView(R.layout.activity_analysis);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // The exam id and type arrive as extras under EXAM_ID and EXAM_TYPE; a missing extra
        // yields null, which is passed on to both fragments unchanged.
        Intent intent = getIntent();
        examId = (ExamId) intent.getSerializableExtra("EXAM_ID");
        examType = intent.getStringExtra("EXAM_TYPE");

        // Both fragments get the same id and type, so the two tabs describe the same exam.
        optionResponseFragment = createOptionResponseFragment(examId, examType);
        answerResponseFragment = createAnswerResponseFragment(examId, examType);
    }

    public class SectionsPagerAdapter extends BasePagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 1 maps to the answer-response fragment and every other position, in practice 0,
         * to the option-response fragment; the instance is read from the activity's field rather
         * than created here.
         */
        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 1) {
                return getAnswerFragment(AnalysisActivity.this);
            }
            return getOptionResponseFragment(AnalysisActivity.this);
        }

        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        /**
         * Titles follow the same position mapping as getItem, so each tab label matches its page.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 1)
                return getString(R.string.answer_response);
            else
                return getString(R.string.option_response);

        }
    }

    public static AnswerResponseFragment getAnswerFragment(AnalysisActivity activity) {
        return activity.answerResponseFragment;
    }

    public static OptionResponseFragment getOptionResponseFragment(AnalysisActivity activity)
    {
        return activity.optionResponseFragment;
    }

    /**
     * Packs the id and type into a Bundle under the same keys the activity reads from its intent,
     * and attaches it with setArguments so the values travel with the fragment.
     */
    public static OptionResponseFragment createOptionResponseFragment(ExamId examId, String examType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXAM_ID", examId);
        bundle.putString("EXAM_TYPE", examType);
        OptionResponseFragment optionResponseFragment = new OptionResponseFragment();
        optionResponseFragment.setArguments(bundle);
        return optionResponseFragment;
    }

    /**
     * Same packing as the option fragment, for the answer-response page.
     */
    public static AnswerResponseFragment createAnswerResponseFragment(ExamId examId, String examType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("EXAM_ID", examId);
        bundle.putString("EXAM_TYPE", examType);
        AnswerResponseFragment answerResponseFragment = new AnswerResponseFragment();
        answerResponseFragment.setArguments(bundle);
        return answerResponseFragment;
    }
}
