/*
 * Walks a header profile through its whole life. The empty profile list opens the custom header
 * editor, which saves a titled profile with two labels under a chosen name. The repository is then
 * checked for what was stored, and the list shows the profile and deletes it. The editor is built
 * from the exact intent the list started, so any extras the list passes reach it.
 */
package com.alveto.omrevaluator.templateui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.createtemplate.CustomHeaderActivity;
import com.alveto.omrevaluator.templateui.createtemplate.TemplateHeadersActivity;
import com.alveto.omrevaluator.templateui.models.HeaderLabel;
import com.alveto.omrevaluator.templateui.models.HeaderProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class HeaderProfilesTest {

    @Before
    public void freshDatabase() throws Exception {
        ExamFixture.freshDatabase();
    }

    @Test
    public void headerProfileSavedListedAndDeleted() {
        ActivityController<TemplateHeadersActivity> list = Robolectric.buildActivity(TemplateHeadersActivity.class).setup();
        TemplateHeadersActivity headers = list.get();
        // The list is empty at the start only because freshDatabase ran before the test.
        assertEquals(0, headers.listView.getAdapter().getCount());
        headers.customHeaderButton.performClick();
        Intent started = shadowOf(headers).getNextStartedActivity();

        CustomHeaderActivity editor = Robolectric.buildActivity(CustomHeaderActivity.class, started).setup().get();
        editor.titleSwitch.setChecked(true);
        editor.titleEdit.setText("Mid-term");
        // Adds a second label row; the editor already has one, so rows 0 and 1 exist for the two
        // names below.
        editor.incLabelButton.performClick();
        ((EditText) editor.labelRowList.get(0).getChildAt(1)).setText("NAME");
        ((EditText) editor.labelRowList.get(1).getChildAt(1)).setText("SECTION");
        editor.findViewById(R.id.button_saveCustomHeader).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        // a reserved name is refused and the dialog stays open
        ((EditText) save.findViewById(R.id.edittext_saveName)).setText("None");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(save.isShowing());
        ((EditText) save.findViewById(R.id.edittext_saveName)).setText("Term header");
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A valid name saves the profile and closes the editor.
        assertTrue(editor.isFinishing());

        HeaderProfile stored = TemplateRepository.getInstance(editor).getHeaderProfileJsonModel("Term header").getHeaderProfile();
        assertEquals("Mid-term", stored.getTitle());
        // No instruction was entered, so none is stored.
        assertNull(stored.getInstruction());
        assertEquals(2, stored.getLabels().size());
        assertEquals("SECTION", stored.getLabels().get(1).label);
        // The added row keeps the small size, since the test never sets one.
        assertEquals(HeaderLabel.Size.SMALL, stored.getLabels().get(1).size);

        // Pausing and resuming makes the list pick up the newly saved profile, so the count goes
        // from 0 to 1.
        list.pause().resume();
        ListView listView = headers.listView;
        assertEquals(1, listView.getAdapter().getCount());
        // Builds row 0 straight from the adapter, so its name and delete button can be used
        // without laying out the list.
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("Term header", ((TextView) row.findViewById(R.id.textView_profileName)).getText().toString());
        row.findViewById(R.id.imageButton_delete).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles after the confirmation so the deletion and the list refresh finish before the
        // count is read.
        ShadowLooper.idleMainLooper();
        assertEquals(0, headers.listView.getAdapter().getCount());
        // Checks the repository as well, proving the profile is gone from storage and not just
        // hidden from the list.
        assertNull(TemplateRepository.getInstance(editor).getHeaderProfileJsonModel("Term header"));
    }
}
