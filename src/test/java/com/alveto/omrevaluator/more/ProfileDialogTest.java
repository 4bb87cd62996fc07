/*
 * Saves a profile through ProfileDialog, hosted on the FAQ screen, and checks each place it lands:
 * the signed-in user's display name, the stored OrgProfile and the locale of the next activity.
 * The dialog's close callback sets closed, which marks the save as finished.
 */
package com.alveto.omrevaluator.more;

import static org.junit.Assert.assertEquals;

import com.alveto.omrevaluator.activities.FAQActivity;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.ProfileDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileDialogTest {

    @Test
    public void savedProfileReachesAuthAndBackendAndTheLanguageApplies() throws Exception {
        Online.start("asha@school.example");
        FAQActivity host = Robolectric.buildActivity(FAQActivity.class).setup().get();
        boolean[] closed = new boolean[1];
        ProfileDialog dialog = new ProfileDialog(host, true, data -> closed[0] = true);
        dialog.show();
        // The save button becomes usable only once the dialog is ready, so the fields are filled
        // after this.
        Online.await(() -> dialog.saveButton.isEnabled());

        dialog.nameField.setText("Asha Rao");
        dialog.orgField.setText("Rao Academy");
        dialog.languageField.setText("Hindi", false);
        dialog.saveButton.performClick();
        Online.await(() -> closed[0]);

        assertEquals("Asha Rao", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
        OrgProfile profile = OrgProfile.getInstance(host);
        assertEquals("Asha Rao", profile.getDisplayName());
        assertEquals("Rao Academy", profile.getOrganization());
        // The language, chosen by its display name, is stored as the code hi, and the country IN
        // is stored with it.
        assertEquals("hi", profile.getLanguage());
        assertEquals("IN", profile.getCountry());
        FAQActivity next = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // A newly created activity picks up the saved language in its configuration.
        assertEquals("hi", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
