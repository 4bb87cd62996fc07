/*
 * Saves the fixture exam with three students, opens the analysis screen, and checks the
 * per-question counts and per-option tallies shown by its two fragments' lists. With the key A B C
 * D, the first student has questions 1 and 4 right, 2 wrong and 3 blank. The second has all four
 * right, and the third has 1 wrong, 2 and 3 right and 4 blank.
 */
package com.alveto.omrevaluator.exams;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.exams.analysis.AnalysisActivity;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalysisActivityTest {

    @Test
    public void countsPerQuestionAndOption() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SheetTemplate2 template = ExamFixture.saveExam(context);
        ExamFixture.saveStudent(context, template, 1, "Asha", "", "", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
        ExamFixture.saveStudent(context, template, 2, "Ravi", "", "", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        ExamFixture.saveStudent(context, template, 3, "Mina", "", "", new int[]{1}, new int[]{1}, new int[]{2}, new int[]{});

        Intent intent = new Intent(context, AnalysisActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM).putExtra("EXAM_TYPE", "ACTIVE");
        AnalysisActivity activity = Robolectric.buildActivity(AnalysisActivity.class, intent).setup().get();
        ListView questions = activity.questionFragment.getView().findViewById(R.id.listView_answerResponse);
        // The question list gets its adapter later, so the test runs the main looper until one is
        // set. The option list below is read with no wait of its own.
        ExamFixture.await(() -> questions.getAdapter() != null);

        // per question: correct / incorrect / unattempted
        String[][] expected = {{"1", "2", "1", "0"}, {"2", "2", "1", "0"}, {"3", "2", "0", "1"}, {"4", "2", "0", "1"}};
        // Worked for question 3: the second and third students marked C, the key, so 2 are
        // correct. Nobody marked another bubble, so 0 are incorrect, and the first student left it
        // blank, so 1 is unattempted.
        assertEquals(4, questions.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            android.view.View row = questions.getAdapter().getView(i, null, questions);
            assertEquals(expected[i][0], text(row, R.id.textView_queNo_analysis));
            assertEquals(expected[i][1], text(row, R.id.textView_correct_analysis));
            assertEquals(expected[i][2], text(row, R.id.textView_incorrect_analysis));
            assertEquals(expected[i][3], text(row, R.id.textView_unattempted_analysis));
        }

        ListView options = activity.optionFragment.getView().findViewById(R.id.listView_optionResponse);
        android.view.View q1 = options.getAdapter().getView(0, null, options);
        // Question 1: the first two students marked A and the third marked B, giving A 2 and B 1.
        // The correct count of 2 matches the A tally because A is the key.
        assertEquals("A : 2   B : 1   C : 0   D : 0", text(q1, R.id.textView_options_option));
        assertEquals("2", text(q1, R.id.textView_correct_option));
        android.view.View q4 = options.getAdapter().getView(3, null, options);
        // Question 4: two students marked D and the third left it blank, so a blank adds to no
        // option's tally.
        assertEquals("A : 0   B : 0   C : 0   D : 2", text(q4, R.id.textView_options_option));
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
