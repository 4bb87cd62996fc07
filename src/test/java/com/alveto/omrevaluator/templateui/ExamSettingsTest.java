/*
 * Drives the exam settings screen as a user would under Robolectric: each setting row is clicked
 * to open its dialog, a choice or input is made, and the exam is then read back from the database
 * to check that the ranking method, header and label profiles, grade levels and invalid questions
 * were all saved. The final marking shows the invalid-question and grade settings acting together
 * on a scored sheet. choose works on the dialog that open returns, so each setting is opened
 * before it is chosen.
 */
package com.alveto.omrevaluator.templateui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.LabelProfileJsonModel;
import com.alveto.omrevaluator.database.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.HeaderLabel;
import com.alveto.omrevaluator.templateui.models.HeaderProfile;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import unnamed.LayoutConfig;
import unnamed.ResultCalculator;

@RunWith(RobolectricTestRunner.class)
public class ExamSettingsTest {

    @Before
    public void freshDatabase() throws Exception {
        ExamFixture.freshDatabase();
    }

    /**
     * Clicks the setting row, then drains the main looper so the dialog the click opens is shown
     * before the latest dialog is fetched.
     */
    private static AlertDialog open(ExamSettingsActivity screen, int layout) {
        screen.findViewById(layout).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the item at position in the dialog's list, passing position as the row id too, then
     * idles so the selection handler runs before the next assertion reads the screen.
     */
    private static void choose(AlertDialog dialog, int position) {
        dialog.getListView().performItemClick(null, position, position);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void settingsSavedIntoTheExam() {
        Context context = RuntimeEnvironment.getApplication();
        // The exam has four questions; the invalid-question dialog below checks entries against
        // this count.
        ExamFixture.saveExam(context, 4, new LayoutConfig(6, 61, 1, 5, true));
        ArrayList<HeaderLabel> headerLabels = new ArrayList<>();
        headerLabels.add(new HeaderLabel(HeaderLabel.Size.LARGE, "NAME"));
        // The profile's title is Term 1, and the stored exam later reports that title, not just
        // the profile name.
        TemplateRepository.getInstance(context).saveOrUpdateHeaderProfileJson(new TemplateHeaderJsonDataModel("Term header", new HeaderProfile("Term header", headerLabels, "Term 1", null, 0)));
        LabelProfile labels = new LabelProfile(context);
        labels.setLabelProfileName("Hindi labels");
        TemplateRepository.getInstance(context).saveOrUpdateLabelProfileJson(new LabelProfileJsonModel("Hindi labels", labels));

        // The screen loads the exam by this extra, so it must match the id the fixture saved
        // under.
        Intent intent = new Intent(context, ExamSettingsActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM_ID);
        ExamSettingsActivity screen = Robolectric.buildActivity(ExamSettingsActivity.class, intent).setup().get();

        // Item 1 of the ranking list is Dense, as the row text confirms.
        choose(open(screen, R.id.layout_rank), 1);
        assertEquals("Dense", screen.rankText.getText().toString());
        // built-in headers Default, Default Medium, Blank, None, then the saved one
        choose(open(screen, R.id.layout_headerProfile), 4);
        // Item 1 picks the saved label profile, as the stored profile name checked below shows.
        choose(open(screen, R.id.layout_labelProfile), 1);

        AlertDialog grades = open(screen, R.id.layout_grade);
        // Two clicks give two grade rows, each with three text fields that take a grade name and
        // two mark bounds.
        grades.findViewById(R.id.button_addGrade).performClick();
        grades.findViewById(R.id.button_addGrade).performClick();
        LinearLayout rows = grades.findViewById(R.id.layout_gradeRows);
        String[][] values = {{"B", "0", "8"}, {"A", "8", "17"}};
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 3; c++) {
                ((EditText) ((LinearLayout) rows.getChildAt(r)).getChildAt(c)).setText(values[r][c]);
            }
        }
        grades.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        AlertDialog invalid = open(screen, R.id.layout_invalidQue);
        EditText questions = (EditText) ((LinearLayout) ((LinearLayout) invalid.findViewById(R.id.layout_invalidSets)).getChildAt(0)).getChildAt(0);
        // question 9 is not in this exam
        questions.setText("2, 9");
        invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Question 9 lies outside the four-question exam, so the positive button leaves the dialog
        // open instead of saving.
        assertTrue(invalid.isShowing());
        questions.setText("2");
        ((RadioButton) invalid.findViewById(R.id.radioButton_zeroMarks)).setChecked(true);
        invalid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row text pads the question number with spaces exactly like this, so any change to
        // that formatting breaks the check.
        assertEquals(" 2   ", screen.invalidQueText.getText().toString());

        // Reads the exam back from storage, so each check below proves the screen saved the
        // setting rather than only showing it.
        SheetTemplate2 stored = ExamFixture.stored(context);
        assertEquals("Dense", stored.getRankingMethod());
        assertEquals("Term 1", stored.getHeaderProfile().getTitle());
        assertEquals("Hindi labels", stored.getLabelProfile().getLabelProfileName());
        assertEquals(2, stored.getGradeLevels().length);
        assertArrayEquals(new int[]{2}, stored.getInvalidQuestionSets()[0].getInvalidQuestions());
        // all four right, but invalid question 2 gets no marks: 12 of 16, grade A
        double total = ExamFixture.mark(stored, 0, 0, 0, 0).getTotalMarks();
        assertEquals(12.0, total, 1e-9);
        // A total of 12 falls in the A row's range of 8 to 17, not in B's range of 0 to 8.
        assertEquals("A", ResultCalculator.findGrade(total, stored.getGradeLevels()));
    }
}
