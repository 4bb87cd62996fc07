/*
 * Drives three screens in Robolectric with a signed-in teacher: the detail screen of a saved exam,
 * the home screen switched to its More tab, and settings. For each screen it checks that every
 * listed row is laid out, visible and holds some text. It then taps one row and reads the activity
 * that tap started from the shadow's queue of started intents.
 */
package com.alveto.omrevaluator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.HomeBottomNavActivity;
import com.alveto.omrevaluator.exams.ExamDetailActivity;
import com.alveto.omrevaluator.exams.ExamFixture;
import com.alveto.omrevaluator.more.SettingsActivity;
import com.alveto.omrevaluator.templateui.ExamSettingsActivity;
import com.alveto.omrevaluator.templateui.createtemplate.TemplateHeadersActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rows that the exam screen, the More tab and settings bind show on screen, each with its word, and a tap does its job. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        ExamFixture.signIn("teacher@school.example", "Teacher");
    }

    /**
     * Collects the text a row shows. A TextView gives its own trimmed text, and a ViewGroup joins
     * the texts of all its descendants in order with no separator. Any other view gives "", so a
     * row holding only an icon fails the word check below.
     */
    private static String words(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString().trim();
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(words(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    private static void assertRowsShown(Activity activity, int... ids) {
        for (int id : ids) {
            View row = activity.findViewById(id);
            String name = activity.getResources().getResourceEntryName(id);
            // isShown can be true for a view laid out at zero height, so the height check makes
            // sure the row takes space on screen. The resource entry name labels the failure.
            assertTrue(name + " shown", row.isShown() && row.getHeight() > 0);
            assertTrue(name + " has its word", !words(row).isEmpty());
        }
    }

    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call reads the next start
        // in order; null means nothing else was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void examScreenMoreTabAndSettingsShowTheirRows() {
        ExamFixture.saveExam(RuntimeEnvironment.getApplication());
        Activity exam = Robolectric.buildActivity(ExamDetailActivity.class,
                new Intent().putExtra("EXAM_ID", ExamFixture.EXAM)).setup().get();
        assertRowsShown(exam, R.id.layout_answer_key, R.id.layout_exam_settings, R.id.layout_view_sheet, R.id.layout_export_exm,
                R.id.layout_import_exam, R.id.layout_import_image, R.id.layout_download_excel, R.id.layout_absentees,
                R.id.layout_view_analysis, R.id.layout_publish_exam, R.id.layout_web_features);
        exam.findViewById(R.id.layout_exam_settings).performClick();
        assertEquals(ExamSettingsActivity.class.getName(), started(exam));

        HomeBottomNavActivity home = Robolectric.buildActivity(HomeBottomNavActivity.class).setup().get();
        BottomNavigationView tabs = home.findViewById(R.id.bottomNavigationView);
        assertEquals(NavigationBarView.LABEL_VISIBILITY_LABELED, tabs.getLabelVisibilityMode());
        tabs.setSelectedItemId(R.id.nav_more);
        // Selecting the tab only queues the fragment change. Running pending transactions and the
        // main looper attaches the More fragment, so its rows exist when they are looked up
        // through the activity.
        home.getSupportFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        assertRowsShown(home, R.id.layout_help, R.id.layout_contact_us, R.id.layout_settings, R.id.layout_share,
                R.id.layout_teacher, R.id.layout_product_and_services, R.id.layout_signout, R.id.layout_student_app);
        while (started(home) != null) ;   // the plans screen home opens for an unpaid user
        // Each pass of the loop above discards one queued start, so the only intent left is the
        // one this click adds.
        home.findViewById(R.id.layout_settings).performClick();
        assertEquals(SettingsActivity.class.getName(), started(home));

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertRowsShown(settings, R.id.layout_resolution, R.id.layout_header, R.id.layout_label, R.id.layout_edit_profile,
                R.id.layout_delete_user_account, R.id.layout_terms_privacy_policy);
        settings.findViewById(R.id.layout_header).performClick();
        assertEquals(TemplateHeadersActivity.class.getName(), started(settings));
    }
}
