/*
 * Exercises the static help screens. FAQ answers open and close when their question is clicked.
 * The help, privacy and terms pages each load their string resource into a WebView. The privacy
 * and terms pages are built from the intents that the menu screen started.
 */
package com.alveto.omrevaluator.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.FAQActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpAndTermsTest {

    @Test
    public void faqAnswersToggleAndTermsOpenTheirPages() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        faq.findViewById(R.id.faq_2).performClick();
        assertEquals(View.VISIBLE, faq.findViewById(R.id.ans_faq_2).getVisibility());
        // Opening one answer leaves the others closed; answer 1 stays hidden.
        assertEquals(View.GONE, faq.findViewById(R.id.ans_faq_1).getVisibility());
        // A second click on the same question closes its answer again.
        faq.findViewById(R.id.faq_2).performClick();
        assertEquals(View.GONE, faq.findViewById(R.id.ans_faq_2).getVisibility());

        InstructionsActivity help = Robolectric.buildActivity(InstructionsActivity.class).setup().get();
        // The shadow records the last loadDataWithBaseURL call, so the loaded page can be compared
        // with the resource text.
        assertEquals(help.getString(R.string.help_content), shadowOf((WebView) help.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);

        TermsAndPrivacyPolicyActivity terms = Robolectric.buildActivity(TermsAndPrivacyPolicyActivity.class).setup().get();
        terms.findViewById(R.id.layout_privacyPolicy).performClick();
        terms.findViewById(R.id.layout_tandc).performClick();
        // Started intents are queued in order, so the first one taken is the privacy page and the
        // second is the terms page.
        Intent privacy = shadowOf(terms).getNextStartedActivity();
        Intent tandc = shadowOf(terms).getNextStartedActivity();
        PrivacyPolicyActivity privacyPage = Robolectric.buildActivity(PrivacyPolicyActivity.class, privacy).setup().get();
        TermsAndConditionsActivity tandcPage = Robolectric.buildActivity(TermsAndConditionsActivity.class, tandc).setup().get();
        assertEquals(privacyPage.getString(R.string.privacy_policy_content), shadowOf((WebView) privacyPage.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
        assertEquals(tandcPage.getString(R.string.terms_content), shadowOf((WebView) tandcPage.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data);
    }
}
