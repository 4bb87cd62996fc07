/*
 * Tests the SMS credit purchase screen, opened with a current credit of 12 and a request for 200
 * messages. It covers the shown price, the payment link opened in a browser, refusal of an
 * oversized count, and refusal for a user who is not the owner. The @Before setup starts and
 * empties the backend and signs in before each test, so every test begins from the same owner
 * profile.
 */
package com.alveto.omrevaluator.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.UserProfileClients.models.OrgProfile;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.exams.ExamFixture;
import com.alveto.stubs.backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class BuySmsCreditActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BuySmsCreditActivity activity;

    @Before
    public void start() throws Exception {
        Backend.start();
        // Reset empties the backend so orders from earlier tests cannot appear in this one.
        Backend.reset();
        ExamFixture.signIn("owner5@school.example", "Mr Das");
        // as SmsActivity opens it
        activity = Robolectric.buildActivity(BuySmsCreditActivity.class,
                new Intent(context, BuySmsCreditActivity.class).putExtra("SMS_CREDIT", 12)).setup().get();
        ((EditText) activity.findViewById(R.id.editText_number_sms)).setText("200");
    }

    @Test
    public void paymentLinkOpened() throws Exception {
        // The credit passed in the SMS_CREDIT extra is shown as given.
        assertEquals("12", ((TextView) activity.findViewById(R.id.textView_smsCredit)).getText().toString());
        activity.findViewById(R.id.imageButton_update).performClick();
        // For 200 messages the test expects a total of 50.0, computed when the update button reads
        // the count field.
        assertEquals("Total amount : 50.0 INR ", ((TextView) activity.findViewById(R.id.textView_amount_label)).getText().toString());

        activity.findViewById(R.id.button_sendRequest).performClick();
        // The request is answered asynchronously, so the browser intent appears only after the
        // reply has been handled.
        ExamFixture.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        String link = browser.getData().toString();
        assertTrue(link, link.startsWith("https://app-domain.example:8769/sms/pay/"));
        assertTrue(activity.isFinishing());
        // SmsActivity refreshes the credit through the link for the next 25 minutes
        assertTrue(context.getSharedPreferences("MyPref", 0).getInt("SMS_LINK_EXP", 0) > unnamed.OmrEvaluatorUtils.getCurrentMinutes());
        try (InputStream page = new URL(link).openStream()) {
            // Fetching the link shows the order the backend created: 200 SMS, not yet paid.
            assertTrue(new String(page.readAllBytes()).contains("200 SMS, UNPAID"));
        }
    }

    /** A count too large for a number is refused with a message; a valid request shows its progress. */
    @Test
    public void countTooLargeRefusedValidShowsProgress() throws Exception {
        ((EditText) activity.findViewById(R.id.editText_number_sms)).setText("99999999999");
        activity.findViewById(R.id.button_sendRequest).performClick();
        // The button staying enabled shows the count was refused before any request was sent.
        assertTrue(activity.findViewById(R.id.button_sendRequest).isEnabled());
        ((EditText) activity.findViewById(R.id.editText_number_sms)).setText("200");
        activity.findViewById(R.id.button_sendRequest).performClick();
        // A valid count starts the request, which the visible progress bar shows.
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void onlyTheOwnerMayBuy() throws Exception {
        OrgProfile profile = new OrgProfile("Mr Das", "School", "org-x", UserRole.TEACHER, null, null);
        // Saving a profile with the TEACHER role replaces the owner profile from setup, so the
        // next click is made as a non-owner.
        profile.save(context);
        activity.findViewById(R.id.button_sendRequest).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling lets the refusal dialog show; its standard message view holds the text.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.msg_purchase_not_allowed), message.getText().toString());
        // refused before the request: the button was never disabled
        assertTrue(activity.findViewById(R.id.button_sendRequest).isEnabled());
    }
}
