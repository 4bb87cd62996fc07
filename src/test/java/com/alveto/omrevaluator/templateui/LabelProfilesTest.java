/*
 * Walks a label profile through creation, editing, saving, listing and deletion. The list screen
 * starts the labels editor, whose option, roll-number and question-number rows each open a dialog.
 * fill writes into the rows of whichever dialog latest returned. The saved profile is then read
 * back from the repository and removed through the list. Every dialog is fetched through latest,
 * which idles the looper first so the newest dialog is already shown.
 */
package com.alveto.omrevaluator.templateui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.createtemplate.LabelsActivity;
import com.alveto.omrevaluator.templateui.createtemplate.TemplateLabelsActivity;
import com.alveto.omrevaluator.templateui.models.LabelProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LabelProfilesTest {

    @Before
    public void freshDatabase() throws Exception {
        ExamFixture.freshDatabase();
    }

    private static AlertDialog latest() {
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Writes the texts into the second child of each of the first texts.length rows; later rows
     * keep their existing text, so a short list leaves the trailing labels unchanged.
     */
    private static void fill(AlertDialog dialog, String... texts) {
        LinearLayout rows = dialog.findViewById(R.id.layout_labelRows);
        for (int i = 0; i < texts.length; i++) {
            ((EditText) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).setText(texts[i]);
        }
    }

    @Test
    public void labelProfileEditedSavedListedAndDeleted() {
        ActivityController<TemplateLabelsActivity> list = Robolectric.buildActivity(TemplateLabelsActivity.class).setup();
        list.get().createLabelButton.performClick();
        Intent started = shadowOf(list.get()).getNextStartedActivity();
        LabelsActivity labels = Robolectric.buildActivity(LabelsActivity.class, started).setup().get();
        // A new profile has nothing to delete yet, so the delete button is hidden.
        assertEquals(View.GONE, labels.deleteButton.getVisibility());

        // 4-option labels: a blank label keeps the dialog open
        labels.fourOptionLayout.performClick();
        AlertDialog dialog = latest();
        fill(dialog, "P", "", "R", "S");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog stays open after the blank entry, so nothing was saved and the row text has
        // not changed.
        assertTrue(dialog.isShowing());
        fill(dialog, "P", "Q", "R", "S");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row summary starts with a space and joins the four labels with a comma and a space.
        assertEquals(" P, Q, R, S", labels.fourOptionLabelText.getText().toString());

        // roll number digits start at 1
        labels.rollNoLayout.performClick();
        dialog = latest();
        ((Spinner) dialog.findViewById(R.id.spinner_rollStartDigit)).setSelection(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // question number labels
        labels.queNoLayout.performClick();
        dialog = latest();
        // Only the rows for questions 1 and 2 get custom text.
        fill(dialog, "1a", "1b");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        labels.findViewById(R.id.button_saveLabels).performClick();
        dialog = latest();
        ((EditText) dialog.findViewById(R.id.edittext_saveName)).setText("Hindi labels");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(labels.isFinishing());

        LabelProfile stored = TemplateRepository.getInstance(labels).getLabelProfileJsonModel("Hindi labels").getLabelProfile();
        assertArrayEquals(new String[]{"P", "Q", "R", "S"}, stored.getFourOptionLabels());
        assertEquals(1, stored.getRollStartDigit());
        // Question numbers start at 1, so dialog row 1 is question 2.
        assertEquals("1b", stored.getQuestionNumberLabel(2));
        // Question 3 had no custom text, so its label falls back to the plain number.
        assertEquals("3", stored.getQuestionNumberLabel(3));
        assertEquals("Hindi labels", stored.getLabelProfileName());

        // Pausing and resuming makes the list screen reload, so the saved profile appears.
        list.pause().resume();
        TemplateLabelsActivity screen = list.get();
        assertEquals(1, screen.labelsList.getAdapter().getCount());
        View row = screen.labelsList.getAdapter().getView(0, null, screen.labelsList);
        row.findViewById(R.id.imageButton_delete).performClick();
        // Confirms the delete dialog; the idle that follows lets the removal and the refresh
        // finish.
        latest().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, screen.labelsList.getAdapter().getCount());
        // Checks the repository as well, proving the profile is gone from storage and not only
        // from the list.
        assertNull(TemplateRepository.getInstance(labels).getLabelProfileJsonModel("Hindi labels"));
    }
}
