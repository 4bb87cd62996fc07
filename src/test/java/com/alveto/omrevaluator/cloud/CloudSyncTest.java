/*
 * End-to-end tests of an exam's cloud sync. They drive ExamDetailActivity, the report screen, the
 * exam list and the image services against the Backend class, which each test starts and resets.
 * setUp also signs in and saves the fixture exam with results for rolls 1 and 2. setPaid writes
 * the purchase record that the sync switch checks. turnSyncOn then flips the switch, confirms the
 * dialog and waits until the exam has a cloud id and no unsynced results. Most tests call setPaid
 * before turnSyncOn; without it the switch turns itself back off. From a synced exam the tests
 * cover reconciling with the server's roll list, sharing with a teacher, queued report deletions
 * and swipe refresh, publishing, sheet image upload and download, and deleting the exam.
 */
package com.alveto.omrevaluator.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.ExamDetailActivity;
import com.alveto.omrevaluator.exams.ExamFixture;
import com.alveto.omrevaluator.exams.StudentReportActivity;
import com.alveto.omrevaluator.exams.models.RollNoListDataModel;
import com.alveto.omrevaluator.database.FileDataModel;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.stubs.backend.Backend;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;

import com.alveto.omrevaluator.activities.Services.DownloadSheetImageService;
import com.alveto.omrevaluator.activities.Services.SyncImageService;
import com.alveto.omrevaluator.clients.SyncClients.Models.SharedExamDetailsDto;
import com.alveto.omrevaluator.clients.SyncClients.Models.ReportAction;
import com.alveto.omrevaluator.database.SheetImageModel;
import com.alveto.omrevaluator.serializable.SharedType;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.ExamFragment;
import unnamed.TemplateSyncClient;
import unnamed.OmrEvaluatorUtils;
import unnamed.OrgProfileFetchTask;
import unnamed.SharedExamFetcher;

/** Cloud sync of an exam against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {
    /**
     * The Robolectric application context, shared by repositories, preferences and activities in
     * every test.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Template of the fixture exam. saveStudent needs it to build later results.
     */
    private SheetTemplate2 template;

    @Before
    public void setUp() throws Exception {
        Backend.start();
        // reset clears data left on the backend by a previous test, so cloud ids and shared
        // details start empty.
        Backend.reset();
        ExamFixture.signIn("cloud11@school.example", "Mr Sen");
        template = ExamFixture.saveExam(context);
        ExamFixture.saveStudent(context, template, 1, "Asha", "asha@school.example", "", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        ExamFixture.saveStudent(context, template, 2, "Ravi", "ravi@school.example", "", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
    }

    /** The state an active cloud purchase leaves (tests only). */
    static void setPaid(Context context) throws Exception {
        // Needs a signed-in user. setUp signs in first, otherwise getCurrentUser returns null
        // here.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // The value after the uid is OmrEvaluatorUtils.getCurrentMinutes() plus 1440 (60 × 24).
        PurchaseAccount account = new PurchaseAccount("test", uid, OmrEvaluatorUtils.getCurrentMinutes() + 60 * 24, 1, Constants.CLOUD_ACCOUNT_TYPE);
        context.getSharedPreferences("MyPref", 0).edit()
                .putString(Constants.PURCHASED_ACCOUNT, CryptoUtil.encryptString(new Gson().toJson(account), uid)).commit();
    }

    static TemplateDataJsonModel stored(Context context) {
        // Re-reads the stored exam each call, so assertions see the latest cloud id and flags
        // rather than a stale copy.
        return TemplateRepository.getInstance(context).getTemplateJson(ExamFixture.EXAM);
    }

    static ActivityController<ExamDetailActivity> open(Context context) {
        // The activity is built with EXAM_ID and taken through setup, which creates, starts and
        // resumes it. The controller is returned so tests can pause and resume it later.
        return Robolectric.buildActivity(ExamDetailActivity.class,
                new Intent(context, ExamDetailActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM)).setup();
    }

    static void clickOk() {
        // Takes the most recently shown dialog. It must be an appcompat AlertDialog, or the cast
        // fails.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Switch on → shared-exam dialog → CreateSyncExam; the exam gets its cloud id and its results are posted. */
    static ActivityController<ExamDetailActivity> turnSyncOn(Context context, boolean syncImages) throws Exception {
        // The exam screen is opened first, because the switch lives there.
        ActivityController<ExamDetailActivity> controller = open(context);
        ((SwitchCompat) controller.get().findViewById(R.id.switch_cloud_sync)).setChecked(true);
        ((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBox_sync_images)).setChecked(syncImages);
        // Confirming the shared-exam dialog is what starts creation of the cloud exam.
        clickOk();
        ResultRepository results = ResultRepository.getInstance(context);
        // Waits for both the cloud id and the result upload. Checking only the id could return
        // before results are posted.
        ExamFixture.await(() -> stored(context).getCloudId() != null && results.getAllNonSyncResultCount(ExamFixture.EXAM) == 0);
        return controller;
    }

    @Test
    public void syncSwitchCreatesTheCloudExam() throws Exception {
        // The purchase record must be in place before the switch is flipped.
        setPaid(context);
        turnSyncOn(context, false);
        TemplateDataJsonModel exam = stored(context);
        assertNotNull(exam.getCloudId());
        assertTrue(exam.isCloudSyncOn());
        assertEquals(0, ResultRepository.getInstance(context).getAllNonSyncResultCount(ExamFixture.EXAM));
    }

    /** The server's roll list removes synced results it lacks, but keeps a result scanned while an upload ran. */
    @Test
    public void reconcileKeepsResultsNotYetUploaded() throws Exception {
        setPaid(context);
        ExamDetailActivity activity = turnSyncOn(context, false).get();
        ExamFixture.saveStudent(context, template, 3, "Mina", "", "", new int[]{0}, new int[]{0}, new int[]{0}, new int[]{});
        // The server list holds only roll 1. Roll 2 was synced but is missing from it, so it is
        // removed. Roll 3 was saved after the upload and has not been synced, so it stays.
        activity.reconcileResults(new HashSet<>(Arrays.asList(1)), true);
        ResultRepository results = ResultRepository.getInstance(context);
        assertNotNull(results.getResult(ExamFixture.EXAM, 1));
        assertNull(results.getResult(ExamFixture.EXAM, 2));
        assertNotNull(results.getResult(ExamFixture.EXAM, 3));
    }

    @Test
    public void withoutPurchaseTheSwitchGoesBackOff() throws Exception {
        // No setPaid call here, so the purchase check fails.
        ExamDetailActivity activity = open(context).get();
        SwitchCompat toggle = activity.findViewById(R.id.switch_cloud_sync);
        toggle.setChecked(true);
        clickOk();
        // Runs the main-looper tasks posted after the dialog, which is when the switch is set
        // back.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(!toggle.isChecked());
        // No cloud id was ever assigned to the exam.
        assertEquals(null, stored(context).getCloudId());
    }

    /** Share menu → SharedExamFetcher → the shared-exam dialog → SharedExamSyncClient. */
    @Test
    public void examSharedWithATeacher() throws Exception {
        setPaid(context);
        ExamDetailActivity activity = turnSyncOn(context, false).get();
        shadowOf(activity).clickMenuItem(R.id.item_share);
        // The share menu fetches shared details first, so the test waits until the dialog with the
        // shared radio button is actually showing.
        ExamFixture.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_shared) != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioButton_shared)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editText_teacher_emails)).setText("mira@school.example");
        clickOk();
        // A progress dialog that has been dismissed marks the end of the share request.
        ExamFixture.await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
        SharedExamDetailsDto[] shared = {null};
        // The fetch starts from the constructor alone. The callback stores the reply in a one-slot
        // array so the lambda can write it.
        new SharedExamFetcher(stored(context).getCloudId(), context, (ok, code, data) -> shared[0] = (SharedExamDetailsDto) data);
        ExamFixture.await(() -> shared[0] != null);
        assertEquals(SharedType.SHARED, shared[0].getSharedType());
        assertEquals("mira@school.example", shared[0].getTeachers().get(0).getEmailId());
    }

    /** A deleted report goes through DeleteSyncReports, the local copy is cleared, a swipe brings the rest back. */
    @Test
    public void swipeSyncsDeletionsAndBringsResultsBack() throws Exception {
        setPaid(context);
        ActivityController<ExamDetailActivity> controller = turnSyncOn(context, false);
        ResultRepository results = ResultRepository.getInstance(context);
        // as the report screen deletes roll 2 of a synced exam
        ArrayList<ReportAction> actions = new ArrayList<>();
        // A pending action for roll 2 of the cloud exam is queued, as the report screen would
        // queue a deletion.
        actions.add(new ReportAction(stored(context).getCloudId(), 2, true));
        OmrEvaluatorUtils.updateReportPendingActions(context, actions);
        results.deleteStudentResult(ExamFixture.EXAM, 2);
        // Roll 1 is deleted locally with no queued action, so the refresh should restore it from
        // the server. Roll 2 has its deletion queued and should stay gone.
        results.deleteStudentResult(ExamFixture.EXAM, 1);

        SwipeRefreshLayout swipe = controller.get().findViewById(R.id.swipe_refresh);
        // The refresh listener is private, so it is read by reflection and onRefresh is called
        // directly in place of a swipe gesture. This depends on the field keeping the name
        // "mListener".
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Waits until roll 1 is back and the pending-action file has been consumed, so the load
        // returns null.
        ExamFixture.await(() -> results.getResult(ExamFixture.EXAM, 1) != null && OmrEvaluatorUtils.loadReportPendingActionFile(context) == null);
        assertTrue(results.getResult(ExamFixture.EXAM, 1).isSynced());
        // Only roll 1 remains: the queued deletion kept roll 2 from returning.
        assertEquals(1, results.getAllResultCount(ExamFixture.EXAM));
        // The refresh must also broadcast UPDATE_REPORT_LIST.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "UPDATE_REPORT_LIST".equals(i.getAction())));

        // a new result while the screen was away: resuming syncs it
        controller.pause();
        ExamFixture.saveStudent(context, template, 3, "Mina", "", "", new int[]{1}, new int[]{1}, new int[]{2}, new int[]{});
        // Roll 3's result is saved while the screen is paused. resume() is what makes the screen
        // sync it.
        controller.resume();
        ExamFixture.await(() -> results.getAllNonSyncResultCount(ExamFixture.EXAM) == 0);
        assertEquals(0, results.getAllNonSyncResultCount(ExamFixture.EXAM));
    }

    /** The e-mail publish dialog's publish → PostPublishExam; results and the exam marked published. */
    @Test
    public void resultsPublishedOnline() throws Exception {
        setPaid(context);
        ExamDetailActivity activity = turnSyncOn(context, false).get();
        // Calls the dialog's publish path directly with the arguments the e-mail choice would
        // pass.
        activity.publishExamToWeb(true, false, 0L);
        ExamFixture.await(() -> stored(context).isPublished());
        assertTrue(stored(context).isPublished());
        // Every stored result is marked published, not only the exam.
        assertTrue(ResultRepository.getInstance(context).getResult(ExamFixture.EXAM, 1).isPublished());
        assertTrue(ResultRepository.getInstance(context).getResult(ExamFixture.EXAM, 2).isPublished());
    }

    /** SyncImageService uploads a saved sheet image; DownloadSheetImageService brings it back for the report. */
    @Test
    public void sheetImageUploadedAndDownloadedAgain() throws Exception {
        setPaid(context);
        boolean[] org = {false};
        // The organisation profile is fetched before images are synced. The one-slot flag lets the
        // callback signal completion.
        new OrgProfileFetchTask(context, (ok, code, data) -> org[0] = true);
        ExamFixture.await(() -> org[0]);
        File folder = new File(context.getFilesDir(), "sheets11");
        folder.mkdirs();
        TemplateDataJsonModel exam = stored(context);
        exam.setFolderPath(folder.getPath());
        // The folder path is saved on the stored exam, so the image services use the folder
        // created here.
        TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(exam);
        // Passing true ticks the sync-images box in the shared-exam dialog.
        turnSyncOn(context, true);
        File image = new File(folder, "1_0.jpg");
        // Five bytes are written, and that length is checked again after the round trip.
        Files.write(image.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        ResultRepository results = ResultRepository.getInstance(context);
        // Registered for roll 1. The trailing 0 matches the index later passed to getSheetImage.
        results.saveOrUpdateSheetImage(new SheetImageModel(ExamFixture.EXAM.getExamName(), 1, null, ExamFixture.EXAM.getClassName(), ExamFixture.EXAM.getExamDate(), null, image.getPath(), 0));

        // startCommand(0, 1) hands the intent to the service as a start with flags 0 and start id
        // 1.
        Robolectric.buildService(SyncImageService.class, new Intent(context, SyncImageService.class).setAction("ACTION_SYNC_IMAGE")).create().startCommand(0, 1);
        // Done once no unsynced images remain for the exam.
        ExamFixture.await(() -> results.getAllNonSyncImages(ExamFixture.EXAM).isEmpty());
        assertTrue(results.getAllNonSyncImages(ExamFixture.EXAM).isEmpty());

        // The local image record is removed, so only the download service can bring it back.
        results.deleteSheetImages(ExamFixture.EXAM, 1);
        Robolectric.buildService(DownloadSheetImageService.class, new Intent(context, DownloadSheetImageService.class).setAction("ACTION_DOWNLOAD_IMAGES")
                .putExtra("EXAM_ID", ExamFixture.EXAM).putExtra("ROLL_NUMBER", 1)).create().startCommand(0, 1);
        // Polls until roll 1's image at index 0 has been stored again.
        ExamFixture.await(() -> results.getSheetImage(ExamFixture.EXAM, 1, 0) != null);
        SheetImageModel back = results.getSheetImage(ExamFixture.EXAM, 1, 0);
        assertTrue(back.isSynced());
        // The downloaded file has the same 5 bytes that were uploaded.
        assertEquals(5, new File(back.getImagePath()).length());
    }

    /** The report screen's publish → its dialog → PostPublishReport; that result and the exam marked published. */
    @Test
    public void oneReportPublishedOnline() throws Exception {
        setPaid(context);
        turnSyncOn(context, false);
        ArrayList<RollNoListDataModel> rolls = new ArrayList<>();
        rolls.add(new RollNoListDataModel(1, 1));
        rolls.add(new RollNoListDataModel(2, 2));
        ResultRepository results = ResultRepository.getInstance(context);
        // The report screen reads its roll list from this stored file, named by the
        // ROLLNO_LIST_FILE_NAME extra.
        results.saveOrUpdateFile(new FileDataModel("rollno_list_temp_file", new Gson().toJson(rolls).getBytes()));
        StudentReportActivity report = Robolectric.buildActivity(StudentReportActivity.class, new Intent(context, StudentReportActivity.class)
                .putExtra("SELECTED_POSITION", 1).putExtra("ROLLNO_LIST_FILE_NAME", "rollno_list_temp_file").putExtra("EXAM_ID", ExamFixture.EXAM)).setup().get();
        shadowOf(report).clickMenuItem(R.id.action_publish_report);
        clickOk();
        ExamFixture.await(() -> results.getResult(ExamFixture.EXAM, 2).isPublished());
        assertTrue(results.getResult(ExamFixture.EXAM, 2).isPublished());
        // Roll 1 was not published, so publishing one report leaves the others alone.
        assertTrue(!results.getResult(ExamFixture.EXAM, 1).isPublished());
        // Publishing one report also marks the exam itself published.
        assertTrue(stored(context).isPublished());
    }

    /** A plain host for the exam list (the home screen holds it in the app). */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so it applies to the views the fragment
            // inflates.
            setTheme(R.style.Theme_MaterialComponents_Light_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            // An id next to android.R.id.content gives the container its own id for the fragment
            // transaction.
            root.setId(android.R.id.content + 1);
            setContentView(root);
            // commitNow attaches the fragment synchronously, so getFragments() can return it as
            // soon as setup ends.
            getSupportFragmentManager().beginTransaction().replace(root.getId(), new ExamFragment()).commitNow();
        }
    }

    /** Deleting a synced exam from the list queues its deletion and sends it through DeleteSyncExams. */
    @Test
    public void deletedExamRemovedFromTheBackend() throws Exception {
        setPaid(context);
        turnSyncOn(context, false);
        Long cloudId = stored(context).getCloudId();
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The exam list fragment is the only fragment added, so it is at index 0.
        ExamFragment list = (ExamFragment) host.getSupportFragmentManager().getFragments().get(0);
        ArrayList<TemplateDataJsonModel> selected = new ArrayList<>();
        selected.add(stored(context));
        list.confirmDelete(selected); // what the contextual menu's delete calls with the checked exams
        clickOk();
        // Waits until the queued exam deletions in preferences have been sent and the key removed.
        ExamFixture.await(() -> context.getSharedPreferences("MyPref", 0).getString("SYNC_EXAMS_ACTIONS", null) == null);
        // The local exam is gone as well.
        assertEquals(null, stored(context));
        int[] status = {0};
        // Asking the backend for the old cloud id shows whether the exam still exists there.
        // status stays 0 until the callback runs.
        new TemplateSyncClient(cloudId, 0L, context, (ok, code, data) -> status[0] = code);
        ExamFixture.await(() -> status[0] != 0);
        // 404 means the exam was deleted on the backend.
        assertEquals(404, status[0]);
    }
}
