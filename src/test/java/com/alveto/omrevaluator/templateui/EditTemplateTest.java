/*
 * Robolectric test of editing marks on the template edit screen. An exam is saved, and the screen
 * lists a section heading followed by its questions. Marks dialogs change one question or its
 * whole section, and saving writes the template back. The stored template is then marked through
 * ExamFixture to check that results use the new marks.
 */
package com.alveto.omrevaluator.templateui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.QueEditDataModel;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.LayoutConfig;

@RunWith(RobolectricTestRunner.class)
public class EditTemplateTest {

    @Before
    public void freshDatabase() throws Exception {
        ExamFixture.freshDatabase();
    }

    /**
     * Clicks a list row, fills the marks dialog and presses its positive button. Position 0 is the
     * section heading, so questions start at position 1. wholeSection ticks the box that applies
     * the marks to every question of the section.
     */
    private static void editQuestion(EditTemplateActivity screen, int position, String marks, String negative, boolean wholeSection) {
        screen.listView.performItemClick(null, position, position);
        // Idling lets the dialog opened by the click become the latest dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_correctMarks)).setText(marks);
        ((EditText) dialog.findViewById(R.id.editText_incorrectMarks)).setText(negative);
        ((CheckBox) dialog.findViewById(R.id.checkBox_applySection)).setChecked(wholeSection);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void changedMarksSavedAndUsedForResults() {
        // Four questions at the fixture's +4 / -1, each keyed A.
        ExamFixture.saveExam(RuntimeEnvironment.getApplication(), 4, new LayoutConfig(6, 61, 1, 5, true));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTemplateActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM_ID);
        EditTemplateActivity screen = Robolectric.buildActivity(EditTemplateActivity.class, intent).setup().get();
        // a section heading, then questions 1-4
        assertEquals(5, screen.listView.getAdapter().getCount());
        assertEquals(QueEditDataModel.ViewType.LABEL, ((QueEditDataModel) screen.questionList.get(0)).getType());

        // every question of the section: +2 / 0, then question 2 alone: +5 / -2
        editQuestion(screen, 1, "2", "0", true);
        editQuestion(screen, 2, "5", "-2", false);
        // marks that are not numbers are refused
        editQuestion(screen, 3, "x", "0", false);
        // The non-numeric mark leaves the dialog open; it is dismissed by hand so the save button
        // can be pressed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // The accepted edits leave the screen flagged as changed; save then stores the template
        // and finishes.
        assertTrue(screen.hasUnsavedChanges);
        screen.findViewById(R.id.button_save).performClick();
        assertTrue(screen.isFinishing());

        // The template is read back from the repository, so only saved values are checked. The
        // indices 1 to 4 are the same numbers as the list positions edited above.
        SheetTemplate2 stored = ExamFixture.stored(screen);
        assertEquals(2.0, stored.getAnswerOptions().get(1).correctMarks, 0);
        assertEquals(5.0, stored.getAnswerOptions().get(2).correctMarks, 0);
        assertEquals(-2.0, stored.getAnswerOptions().get(2).incorrectMarks, 0);
        // Question 4's negative mark of 0 comes from the whole-section edit, since only question 2
        // was changed after it.
        assertEquals(0.0, stored.getAnswerOptions().get(4).incorrectMarks, 0);
        assertFalse(stored.getAnswerOptions().get(3).partialAllowed);
        // key A everywhere; answers A, B, A, C: 2 - 2 + 2 + 0
        assertEquals(2.0, ExamFixture.mark(stored, 0, 1, 0, 2).getTotalMarks(), 1e-9);
        // all right: 2 + 5 + 2 + 2
        assertEquals(11.0, ExamFixture.mark(stored, 0, 0, 0, 0).getTotalMarks(), 1e-9);
    }
}
