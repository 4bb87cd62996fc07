/*
 * Robolectric tests that drive the app's main flows end to end: the splash screen with its
 * onboarding, version and licence checks, email-link sign-in, the home tabs, the exam list, the
 * settings screen, and rewarded-ad fallbacks when no ad loads. setUp starts and resets the local
 * licence and backend services and signs out, so each test begins with no Firebase user. The
 * helpers build on each other: await polls a condition while draining the main looper, next uses
 * it to catch the next started activity, launch builds the splash screen, and home chains sign-in,
 * a preference write, launch and next to reach the home screen. Tests share the "MyPref"
 * preferences, the app database and the static counters in AdsCount and ScanCounter, so some of
 * them clear that state or read a baseline before asserting.
 */
package com.alveto.omrevaluator.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.HomeBottomNavActivity;
import com.alveto.omrevaluator.activities.LinkVerification;
import com.alveto.omrevaluator.activities.LoginActivity;
import com.alveto.omrevaluator.activities.OnBoardActivity;
import com.alveto.omrevaluator.activities.Services.CloudMessageService;
import com.alveto.omrevaluator.activities.SplashActivity;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.ExamDetailActivity;
import com.alveto.omrevaluator.exams.ExamFixture;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.util.DataModels.AdsCount;
import com.alveto.omrevaluator.util.DataModels.ExamSortBy;
import com.alveto.stubs.backend.Backend;
import com.alveto.stubs.licence.LicenceServer;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import unnamed.ExamFragment;
import unnamed.ExamSortOption;
import unnamed.ProfileDialog;

/** Start, sign-in, home, exam list, scan settings, rewarded ads. */
@RunWith(RobolectricTestRunner.class)
public class CoreJobsTest {
    /**
     * Set in each setUp; used for shadows of started activities and services, for preferences and
     * as the Context for repositories.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Both services are started before the backend reset, so the reset acts on a running
        // backend.
        app = RuntimeEnvironment.getApplication();
        LicenceServer.start();
        Backend.start();
        Backend.reset();
        // Without this sign-out, a user signed in by an earlier test would send the splash screen
        // home instead of to sign-in.
        FirebaseAuth.getInstance().signOut();
    }

    // ---- helpers -------------------------------------------------------------------------

    private static void await(BooleanSupplier condition, long ms) throws InterruptedException {
        // The deadline is fixed once. The loop stops when the condition holds or time runs out,
        // and it never throws on timeout, so the caller's next assertion reports the failure. With
        // ms = 10000 that is at most about 500 rounds of 20 ms.
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Idling runs callbacks posted to the main thread, and the sleep gives background
            // threads time to post new ones.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A last idle runs anything posted after the final check, even when the condition was
        // already true on the first test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity started anywhere in the app (waits up to 10 s), or null. */
    private Intent next() throws InterruptedException {
        // A one-element array lets the lambda store each polled intent, since a lambda may only
        // capture effectively final locals. getNextStartedActivity removes the intent it returns,
        // so successive next() calls walk through the starts in order.
        Intent[] found = new Intent[1];
        await(() -> (found[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        return found[0];
    }

    private static String name(Intent intent) {
        // Passing null through lets assertEquals report a mismatch instead of failing with a
        // NullPointerException when nothing was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private Activity launch(boolean blockNoSync) {
        // The launcher action and category make the intent look like an icon tap.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, SplashActivity.class);
        // Only the third phase of the start test sets this extra.
        if (blockNoSync) intent.putExtra("BLOCK_NO_SYNC", true);
        // As on a device, a screen that finishes in onCreate is not started or resumed.
        org.robolectric.android.controller.ActivityController<SplashActivity> c =
                Robolectric.buildActivity(SplashActivity.class, intent).create();
        // The activity is returned even when it finished during create, so callers can check
        // isFinishing.
        if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
        return c.get();
    }

    private SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The file name matches the one the app code writes, so assertions
        // read the app's own values.
        return app.getSharedPreferences("MyPref", 0);
    }

    /** Signed in, past onboarding: the launcher leads home; returns the home screen it starts. */
    private HomeBottomNavActivity home() throws Exception {
        // Sign-in and clearing the first-run flag have to happen before launch; otherwise the
        // splash screen routes to onboarding or sign-in.
        ExamFixture.signIn("teacher@school.example", "Teacher");
        prefs().edit().putBoolean("first_time_user", false).commit();
        launch(false);
        Intent intent = next();
        assertEquals(HomeBottomNavActivity.class.getName(), name(intent));
        // setup() runs create, start, resume and visible on the exact intent the splash screen
        // produced.
        return Robolectric.buildActivity(HomeBottomNavActivity.class, intent).setup().get();
    }

    private static Fragment shown(FragmentActivity activity) {
        // Pending transactions are run first, so a fragment replacement just committed by a tab
        // change is visible to findFragmentById.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.displayFragment);
    }

    private static AlertDialog latestAlert() {
        // Throws ClassCastException if the latest dialog is not an AppCompat AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // ---- start -----------------------------------------------------------------------------

    @Test
    public void startOnboardsThenSignInOrHomeBehindTheRefusedAccessCheck() throws Exception {
        // First run: onboarding; the refused licence check (not blocking) still leads to sign-in.
        launch(false);
        // With first_time_user absent from the preferences, the splash screen opens onboarding.
        assertEquals(OnBoardActivity.class.getName(), name(next()));
        Activity onboard = Robolectric.buildActivity(OnBoardActivity.class).setup().get();
        onboard.findViewById(R.id.button_get_started).performClick();
        assertEquals(LoginActivity.class.getName(), name(next()));
        // The get-started click both opens sign-in and writes first_time_user as false.
        assertFalse(prefs().getBoolean("first_time_user", true));

        // The version check: a push blocks version 562 and below → the update dialog; "later" goes on to sign-in.
        Bundle push = new Bundle();
        push.putString("MESSAGETYPE", "VERSION_UPDATE");
        push.putString("LATEST_VERSION", "570");
        push.putString("BLOCKED_VERSION", "562");
        // The push is handed straight to the service's onMessageReceived, which saves the version
        // limits that the next launch reads.
        Robolectric.setupService(CloudMessageService.class).onMessageReceived(new RemoteMessage(push));
        launch(false);
        await(() -> ShadowDialog.getLatestDialog() != null, 2000);
        // While the update dialog is up, no screen has started.
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_updateLater).performClick();
        assertEquals(LoginActivity.class.getName(), name(next()));
        // Removing the stored minimum version and resetting the dialogs keeps later launches and
        // dialog checks from seeing this phase's state.
        prefs().edit().remove(unnamed.Constants.MIN_VERSION_KEY).commit();
        ShadowDialog.reset();

        // Sent back with BLOCK_NO_SYNC: the server says no → connection error dialog, no way on.
        launch(true);
        // The wait needs the dialog to exist and also to be showing.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 10000);
        assertTrue(latestAlert().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Retry asks the server again; still refused → the dialog comes back.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Resetting before the wait makes it succeed only on a newly shown dialog, not on the one
        // just dismissed.
        ShadowDialog.reset();
        await(() -> ShadowDialog.getLatestDialog() != null, 10000);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedActivity());
        // No licence value was left by the refused checks.
        assertTrue(prefs().getAll().keySet().stream().noneMatch(k -> k.startsWith(unnamed.Constants.DATE_KEY_PREFIX)));

        // Signed in → home.
        ExamFixture.signIn("teacher@school.example", "Teacher");
        // first_time_user is already false from the onboarding click, so a signed-in launch goes
        // straight home.
        launch(false);
        assertEquals(HomeBottomNavActivity.class.getName(), name(next()));
    }

    // ---- sign in ---------------------------------------------------------------------------

    @Test
    public void emailLinkSignsInThroughLinkVerificationThenProfileThenHome() throws Exception {
        // Skipping onboarding makes the splash screen open sign-in.
        prefs().edit().putBoolean("first_time_user", false).commit();
        launch(false);
        Intent toLogin = next();
        assertEquals(LoginActivity.class.getName(), name(toLogin));
        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText email = ((TextInputLayout) login.findViewById(R.id.textField_email_id)).getEditText();
        // The path comes from the stubs.data.dir system property. Deleting the file first means
        // the later existence check passes only for this test's send.
        File outbox = new File(System.getProperty("stubs.data.dir"), "auth/outbox/teacher@school.example.txt");
        outbox.delete();

        // Empty, then too short (the code's only rule: more than one character): refused.
        email.setText("");
        login.findViewById(R.id.button_get_email_link).performClick();
        // getError returns a CharSequence that may be null; String.valueOf turns it into
        // comparable text.
        assertEquals(login.getString(R.string.field_required), String.valueOf(email.getError()));
        email.setText("a");
        login.findViewById(R.id.button_get_email_link).performClick();
        assertEquals(login.getString(R.string.enter_valid_email_id), String.valueOf(email.getError()));
        // Neither refused attempt saved an address under uId.
        assertFalse(prefs().contains("uId"));
        // The Google button starts the real Google sign-in client (no Google account here).
        login.findViewById(R.id.layout_signin).performClick();
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity",
                name(org.robolectric.Shadows.shadowOf(login).getNextStartedActivity()));

        email.setText("teacher@school.example");
        login.findViewById(R.id.button_get_email_link).performClick();
        await(outbox::exists, 10000);
        // The address is saved under uId once the link is sent; a link opened later can only
        // finish sign-in with this saved value, as the next test shows.
        assertEquals("teacher@school.example", prefs().getString("uId", null));
        // trim drops any trailing newline around the link in the file.
        String link = new String(Files.readAllBytes(outbox.toPath())).trim();

        // The link opens LinkVerification (its intent filter) and signs in; the profile dialog follows.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving the view intent through the package manager checks that the manifest's intent
        // filter routes the link to LinkVerification.
        assertEquals(LinkVerification.class.getName(), app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        Robolectric.buildActivity(LinkVerification.class, view).setup();
        await(() -> ShadowDialog.getLatestDialog() instanceof ProfileDialog, 10000);
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("teacher@school.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        ProfileDialog profile = (ProfileDialog) ShadowDialog.getLatestDialog();
        // Typing waits until the dialog enables its save button.
        ExamFixture.await(() -> profile.saveButton.isEnabled());
        profile.nameField.setText("Asha Rao");
        profile.orgField.setText("Rao Academy");
        profile.saveButton.performClick();
        assertEquals(HomeBottomNavActivity.class.getName(), name(next()));
        // Saving the profile also updates the Firebase user's display name.
        assertEquals("Asha Rao", FirebaseAuth.getInstance().getCurrentUser().getDisplayName());
    }

    /** A sign-in link opened where no address was saved closes with a message. */
    @Test
    public void signInLinkWithoutASavedAddressClosesWithAMessage() throws Exception {
        // The link is sent through FirebaseAuth directly, bypassing LoginActivity, so this test
        // writes no uId.
        FirebaseAuth.getInstance().sendSignInLinkToEmail("other@school.example", ActionCodeSettings.newBuilder()
                .setUrl("https://signin.example/finishSignUp").setHandleCodeInApp(true).build());
        File outbox = new File(System.getProperty("stubs.data.dir"), "auth/outbox/other@school.example.txt");
        await(outbox::exists, 10000);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(new String(Files.readAllBytes(outbox.toPath())).trim()));
        // LinkVerification finishes during setup when no address is saved.
        assertTrue(Robolectric.buildActivity(LinkVerification.class, view).setup().get().isFinishing());
        assertEquals(app.getString(R.string.sign_in_link_other_device), ShadowToast.getTextOfLatestToast());
    }

    // ---- home ------------------------------------------------------------------------------

    @Test
    public void homeOpensPurchaseScreenStartsSyncAndShowsFourTabs() throws Exception {
        HomeBottomNavActivity home = home();
        // Reaching home also opens the purchase screen and starts the sync service; the service's
        // class name is checked as the app spells it.
        assertEquals("com.alveto.omrevaluator.more.ProductAndServicesActivity", name(next()));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("com.alveto.omrevaluator.activities.Services.SyncSerivice", service.getComponent().getClassName());
        BottomNavigationView nav = home.findViewById(R.id.bottomNavigationView);
        assertTrue(shown(home) instanceof ExamFragment);
        // The two arrays pair up by index. The exam tab comes last, so the loop ends back on the
        // starting fragment.
        String[] expected = {"AttendanceSessionsFragment", "ClassListFragment", "MoreFragment", "ExamFragment"};
        int[] tabs = {R.id.nav_attendance, R.id.nav_students, R.id.nav_more, R.id.nav_exam};
        for (int i = 0; i < tabs.length; i++) {
            nav.setSelectedItemId(tabs[i]);
            assertEquals(expected[i], shown(home).getClass().getSimpleName());
        }
    }

    // ---- exam list -------------------------------------------------------------------------

    @Test
    public void examListSortsSearchesOpensCreatesArchivesDeletesAndRefreshes() throws Exception {
        Context context = app;
        // The app's database outlives a test: start from an empty exam list.
        for (TemplateDataJsonModel old : TemplateRepository.getInstance(context).getTemplatesJson()) {
            // Each leftover exam is removed through the app's own deleter, so the list starts
            // empty.
            unnamed.ExamDeleter.deleteExam(context, old.getExamId());
        }
        SheetTemplate2 template = ExamFixture.saveExam(context);  // "Unit 5", 2026-12-05
        TemplateRepository repo = TemplateRepository.getInstance(context);
        // "Algebra" has an earlier date than the fixture exam, which makes the default order
        // predictable.
        repo.saveOrUpdateTemplateJson(new TemplateDataJsonModel("Algebra", "Class 7", "2026-12-01", template, null, null));
        HomeBottomNavActivity home = home();
        // The purchase screen's intent is consumed here so the following next() calls see only the
        // starts caused by clicks.
        next(); // the purchase screen (no purchase)
        ExamFragment fragment = (ExamFragment) shown(home);
        ListView list = home.findViewById(R.id.listView_exams);
        assertEquals(2, list.getAdapter().getCount());
        // Under the default order the later-dated "Unit 5" comes before "Algebra".
        assertEquals("Unit 5", ((TemplateDataJsonModel) list.getAdapter().getItem(0)).getName()); // newest first

        fragment.sortOption = new ExamSortOption(ExamSortBy.NAME, true);
        fragment.updateList();
        // Sorting by name puts "Algebra" ahead of "Unit 5".
        assertEquals("Algebra", ((TemplateDataJsonModel) list.getAdapter().getItem(0)).getName());
        home.findViewById(R.id.button_clear_all).performClick();
        // Clearing the sort restores the default date order.
        assertEquals("Unit 5", ((TemplateDataJsonModel) list.getAdapter().getItem(0)).getName());

        EditText search = home.findViewById(R.id.editText_search_exam);
        search.setText("class 7");
        // The search matches the class field "Class 7" despite the lowercase query, leaving only
        // "Algebra".
        assertEquals(1, list.getAdapter().getCount());
        search.setText("");
        assertEquals(2, list.getAdapter().getCount());

        // performItemClick needs a row view, so the adapter builds one for position 0, "Unit 5",
        // whose click opens its detail screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent open = next();
        assertEquals(ExamDetailActivity.class.getName(), name(open));
        assertEquals(ExamFixture.EXAM, open.getSerializableExtra("EXAM_ID"));
        home.findViewById(R.id.button_new_exam).performClick();
        assertEquals("com.alveto.omrevaluator.templateui.createtemplate.SetTemplateActivity", name(next()));
        home.findViewById(R.id.button_archived_exams).performClick();
        assertEquals("com.alveto.omrevaluator.exams.archived.ArchiveExamsActivity", name(next()));

        // Delete "Algebra" through the confirmation dialog (ExamDeleter).
        ArrayList<TemplateDataJsonModel> selected = new ArrayList<>();
        // Index 1 is "Algebra" under the restored date order.
        selected.add((TemplateDataJsonModel) list.getAdapter().getItem(1));
        fragment.confirmDelete(selected);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the deletion and the list refresh run before the count checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, repo.getTemplatesJson().size());

        // A new exam saved elsewhere appears on the exam-list broadcast.
        repo.saveOrUpdateTemplateJson(new TemplateDataJsonModel("Biology", "Class 8", "2026-12-09", template, null, null));
        // setPackage makes the broadcast explicit to the app's own package.
        home.sendBroadcast(new Intent("UPDATE_EXAM_LIST").setPackage(home.getPackageName()));
        await(() -> list.getAdapter().getCount() == 2, 5000);
        // "Biology" has the latest date, so it lands at index 0.
        assertEquals("Biology", ((TemplateDataJsonModel) list.getAdapter().getItem(0)).getName());
    }

    // ---- scan settings ---------------------------------------------------------------------

    @Test
    public void settingsSaveScanOptionsAndOpenHeadersLabelsTermsAndAccountDeletion() throws Exception {
        HomeBottomNavActivity home = home();
        next(); // the purchase screen
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_more);
        // Tab fragment transactions are run so the settings row exists before the click.
        shown(home);
        home.findViewById(R.id.layout_settings).performClick();
        Intent toSettings = next();
        assertEquals("com.alveto.omrevaluator.more.SettingsActivity", name(toSettings));

        Activity settings = Robolectric.buildActivity(com.alveto.omrevaluator.more.SettingsActivity.class, toSettings).setup().get();
        SwitchCompat saveImages = settings.findViewById(R.id.checkBox_saveImages);
        SwitchCompat sound = settings.findViewById(R.id.checkBox_scanSound);
        // Each switch is flipped, and the reads below use the opposite value as their default. A
        // missing key then fails the assertion: if images is true, a missing key returns false.
        saveImages.setChecked(!saveImages.isChecked());
        sound.setChecked(!sound.isChecked());
        settings.findViewById(R.id.radioButton_high).performClick();
        boolean images = saveImages.isChecked(), soundOn = sound.isChecked();
        settings.findViewById(R.id.button_saveScanSettings_dialog).performClick();
        assertEquals(images, prefs().getBoolean("save_images", !images));
        assertEquals(soundOn, prefs().getBoolean("scan_sound", !soundOn));
        assertTrue(prefs().getBoolean("scan_resolution_high", false));
        // Only the presence of the delay key is checked, not its value.
        assertTrue(prefs().contains("AUTO_SAVE_DELAY"));
        assertTrue(settings.isFinishing());
        // Saving without an exam in the intent starts no scan screen.
        assertNull(shadowOf(app).getNextStartedActivity()); // no exam passed → no scan screen

        settings = Robolectric.buildActivity(com.alveto.omrevaluator.more.SettingsActivity.class, toSettings).setup().get();
        // A condition that is never true makes await idle the looper for the full second.
        await(() -> false, 1000); // let the pending-deletion lookup answer
        settings.findViewById(R.id.layout_header).performClick();
        // replaceAll strips everything up to the last dot, leaving the simple class name.
        assertEquals("TemplateHeadersActivity", next().getComponent().getClassName().replaceAll(".*\\.", ""));
        settings.findViewById(R.id.layout_label).performClick();
        assertEquals("TemplateLabelsActivity", next().getComponent().getClassName().replaceAll(".*\\.", ""));
        settings.findViewById(R.id.layout_terms_privacy_policy).performClick();
        assertEquals("TermsAndPrivacyPolicyActivity", next().getComponent().getClassName().replaceAll(".*\\.", ""));
        // The reset ensures the dialog checked below comes from the delete-account click.
        ShadowDialog.reset();
        settings.findViewById(R.id.layout_delete_user_account).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // ---- rewarded ads ----------------------------------------------------------------------

    private static void watchVideo(ExamDetailActivity detail) {
        // Shows the scan-reward dialog and presses its neutral button, which is the watch-video
        // choice.
        detail.showRewardScanDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
    }

    @Test
    public void rewardedAdsWithoutAnAd_scanAndExcelRewardsTakeTheFailurePath() throws Exception {
        // FileProvider caches its roots statically; an earlier test's temporary dir would stay there.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        SheetTemplate2 template = ExamFixture.saveExam(app);
        ExamFixture.saveStudent(app, template, 1, "Asha", "asha@school.example", "9000000001", new int[]{0}, new int[]{1}, new int[]{}, new int[]{3});
        Intent intent = new Intent(app, ExamDetailActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM);
        ExamDetailActivity detail = Robolectric.buildActivity(ExamDetailActivity.class, intent).setup().get();
        // Both loads copy stored counts into static fields. The monthly scan value is kept as the
        // baseline for the arithmetic below.
        AdsCount.loadAdsCount(app);
        unnamed.ScanCounter.loadCounts(app);
        int month = unnamed.ScanCounter.monthScan;
        assertEquals(0, AdsCount.skipped);

        // Scan reward. Never skipped yet: 10 scans without an ad.
        watchVideo(detail);
        // The first watch skips the ad: monthScan drops by 10 from the baseline and one skip is
        // recorded.
        assertEquals(month - 10, unnamed.ScanCounter.monthScan);
        assertEquals(1, AdsCount.skipped);
        // Then the ad is loaded; the stand-in has none: first failure → a message only.
        ShadowToast.reset();
        watchVideo(detail);
        // adLoadFailures is counted on the activity. The first failure shows a message and leaves
        // the scan count unchanged.
        await(() -> detail.adLoadFailures == 1, 5000);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(month - 10, unnamed.ScanCounter.monthScan);
        // Second failure: 10 scans granted, counted as skipped.
        watchVideo(detail);
        await(() -> detail.adLoadFailures == 2, 5000);
        // The second failure grants 10 more, so both the static value and the stored month_scan
        // preference are 20 below the baseline.
        assertEquals(month - 20, app.getSharedPreferences("MyPref", 0).getInt("month_scan", 0));
        assertEquals(2, AdsCount.skipped);

        // Excel reward on a fresh exam screen: first failure → a message; second → the download goes ahead.
        ExamDetailActivity detail2 = Robolectric.buildActivity(ExamDetailActivity.class, intent).setup().get();
        // Spaces in the exam name become underscores, so a name "Unit 5" would give "Unit_5.xls".
        // Deleting the file makes its later growth prove a fresh export.
        File xls = new File(app.getExternalFilesDir(unnamed.Constants.STORAGE_DIR), ExamFixture.EXAM.getExamName().replace(' ', '_') + ".xls");
        xls.delete();
        ShadowToast.reset();
        detail2.showRewardExcelDialog(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> detail2.adLoadFailures == 1, 5000);
        assertEquals(1, ShadowToast.shownToastCount());
        // The first Excel failure only shows a message and leaves the skip count at 2.
        assertEquals(2, AdsCount.skipped);
        detail2.showRewardExcelDialog(false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        await(() -> xls.length() > 0, 10000);
        // The second failure lets the export go ahead and raises the skip count to 3.
        assertEquals(3, AdsCount.skipped);
        assertTrue(xls.length() > 0);
    }
}
