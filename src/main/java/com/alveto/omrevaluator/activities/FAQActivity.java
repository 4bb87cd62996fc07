/*
 * Shows four fixed FAQ entries, each a question TextView above an answer TextView, and lets the
 * user expand or collapse each answer on its own by tapping its question. Each pair has its own
 * boolean flag, flipped only by its own click listener, so the pairs share no state.
 */
package com.alveto.omrevaluator.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alveto.omrevaluator.R;

import unnamed.BaseActivity;

/**
 * @Description This activity shows list of FAQ(Frequently Asked Questions) and their answers
 */
public class FAQActivity extends BaseActivity {
    TextView question1, question2, question3, question4;
    TextView answer1, answer2, answer3, answer4;
    /**
     * Each flag records whether the handler last set its answer VISIBLE. It is never read back
     * from the view, so it starts false and the first tap always sets VISIBLE.
     */
    boolean answer1Shown = false, answer2Shown = false, answer3Shown = false, answer4Shown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);

        //Initialise question and answer views
        question1 = findViewById(R.id.faq_1);
        answer1 = findViewById(R.id.ans_faq_1);
        question2 = findViewById(R.id.faq_2);
        answer2 = findViewById(R.id.ans_faq_2);
        question3 = findViewById(R.id.faq_3);
        answer3 = findViewById(R.id.ans_faq_3);
        question4 = findViewById(R.id.faq_4);
        answer4 = findViewById(R.id.ans_faq_4);

        //Toggle the answer when each question is clicked
        question1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: on the first tap the flag is false, so the answer becomes VISIBLE and
                // the flag turns true. The second tap sets GONE, which also frees the answer's
                // layout space, and the flag returns to false.
                if (answer1Shown) {
                    answer1.setVisibility(View.GONE);
                } else {
                    answer1.setVisibility(View.VISIBLE);
                }
                answer1Shown = !answer1Shown;
            }
        });
        // Same toggle as the first pair, bound to the second pair's views and flag.
        question2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer2Shown) {
                    answer2.setVisibility(View.GONE);
                } else {
                    answer2.setVisibility(View.VISIBLE);
                }
                answer2Shown = !answer2Shown;
            }
        });
        question3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer3Shown) {
                    answer3.setVisibility(View.GONE);
                } else {
                    answer3.setVisibility(View.VISIBLE);
                }
                answer3Shown = !answer3Shown;
            }
        });
        question4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer4Shown) {
                    answer4.setVisibility(View.GONE);
                } else {
                    answer4.setVisibility(View.VISIBLE);
                }
                answer4Shown = !answer4Shown;
            }
        });

    }
}
