/*
 * Checks the contact form for a signed-in user. A body that is too short is not sent and leaves
 * the submit button usable. The messaging shortcut hands the user's address to another app. A body
 * that is long enough reaches the backend outbox after a confirmation dialog, whose button closes
 * the screen.
 */
package com.alveto.omrevaluator.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.stubs.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {

    @Test
    public void messageOfTwentyCharactersReachesTheOutbox() throws Exception {
        Online.start("asha@school.example");
        ContactUsActivity activity = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        EditText body = activity.findViewById(R.id.editText_messageBody);

        // This body has 9 characters, fewer than the test name's twenty.
        body.setText("Too short");
        activity.findViewById(R.id.button_submitForm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.submitButton.isEnabled());
        File outbox = Backend.outbox().toFile();
        // The outbox directory may not exist yet; list() then returns null, which counts as empty.
        assertEquals(0, outbox.list() == null ? 0 : outbox.list().length);

        activity.findViewById(R.id.layout_contactWithWhatsApp).performClick();
        Intent whatsApp = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        // The shortcut targets the messaging app's package directly and prefills the sender's
        // address after "from :".
        assertEquals("from :asha@school.example", whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        // This body has 45 characters, so it passes the length check.
        body.setText("Please explain how the enterprise plan works.");
        activity.findViewById(R.id.button_submitForm).performClick();
        // Sending is asynchronous: the wait ends when a confirmation dialog is both the latest
        // dialog and showing.
        Online.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
        // Each delivered message is a folder in the outbox holding message.json; the outbox was
        // empty before, so the first folder is this message.
        String mail = new String(Files.readAllBytes(new File(outbox.listFiles()[0], "message.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("Please explain how the enterprise plan works."));
        assertTrue(mail, mail.contains("asha@school.example"));
    }
}
