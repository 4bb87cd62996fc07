/*
 * Robolectric tests of exam archiving from start to finish. An exam with two marked results is
 * archived through ArchiveSyncService, then listed, filtered, sorted, deleted, reported on,
 * exported and copied back through the archive activities. The helpers run the service on a worker
 * thread while they keep the main looper idle, because the Firebase callbacks are delivered there.
 * waitFor polls each asynchronous result with a 20 s limit. Whether the user is signed in or paid
 * decides whether the archive goes to the cloud and which menu items appear, so each test sets
 * these first.
 */
package com.alveto.omrevaluator.archive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.ArchiveSyncService;
import com.alveto.omrevaluator.database.ResultDataJsonModel;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.archived.ArchiveExamsActivity;
import com.alveto.omrevaluator.exams.archived.ResultArchivedActivity;
import com.alveto.omrevaluator.exams.archived.StudentReportArchiveActivity;
import com.alveto.omrevaluator.serializable.ExmVersions.ExamDataV1;
import com.alveto.omrevaluator.serializable.ResponseModel.PurchaseAccount;
import com.alveto.omrevaluator.templateui.models.AnswerOption;
import com.alveto.omrevaluator.templateui.models.AnswerOptionKey;
import com.alveto.omrevaluator.templateui.models.AnswerSetKey;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.GradeLevel;
import com.alveto.omrevaluator.templateui.models.Section2;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.omrevaluator.templateui.models.Subject2;
import com.alveto.omrevaluator.templateui.models.TemplateBuilder;
import com.alveto.omrevaluator.templateui.models.TemplateParams2;
import com.alveto.omrevaluator.templateui.scanner.AnswerValue;
import com.alveto.omrevaluator.templateui.scanner.ResultItem;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.ActionCodeSettings;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;

import com.alveto.stubs.backend.Backend;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Callable;

import unnamed.ArchivedExamItem;
import unnamed.Constants;
import unnamed.CryptoUtil;
import unnamed.ExamFileCodec;
import unnamed.LayoutConfig;
import unnamed.ResultCalculator;

@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    private static final String EMAIL = "archive.teacher@example.com";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts signed out. A test that wants cloud upload must call signIn before it
     * archives.
     */
    @Before
    public void signOut() {
        FirebaseAuth.getInstance().signOut();
        // FileProvider keeps the roots it resolved in a static cache; each test has its own files dir
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** Archiving writes the .exm, takes the exam off the active list, uploads file and entry. */
    @Test
    public void archiveExamUploadsAndLeavesActiveList() throws Exception {
        String uid = signIn();
        ExamId examId = examWithResults("Archive A", "Class 6");

        // signIn was called above, so the archive is uploaded and not only kept on the device.
        String archiveId = runArchive();

        // Archiving removes the exam's template from the active list.
        assertNull(TemplateRepository.getInstance(app).getTemplateJson(examId));
        // The device copy decodes with the same codec used for exam files and holds both rolls.
        ExamDataV1 archived = ExamFileCodec.readExamFile(Files.readAllBytes(archiveFile(archiveId).toPath()));
        assertEquals(examId.getExamName(), archived.getExamId().getExamName());
        assertEquals(2, archived.getResults().size());
        // The stubbed Storage keeps uploads under stubs.data.dir, at
        // ArchivedExams/<uid>/<archiveId>.exm.
        assertTrue(new File(System.getProperty("stubs.data.dir"), "storage/default/ArchivedExams/" + uid + "/" + archiveId + ".exm").isFile());
        assertTrue(cloudEntries(uid).containsKey(archiveId));
        // once in the cloud, the device record is dropped
        assertNull(TemplateRepository.getInstance(app).getArchiveLocalDataModel(archiveId));
    }

    /** A paid, signed-in user sees the cloud entry, filters by class, and deletes it everywhere. */
    @Test
    public void archivedListFiltersAndDeletesSelected() throws Exception {
        String uid = signIn();
        setPaid(uid);
        String className = "Class 7B " + System.currentTimeMillis(); // the cloud list keeps earlier runs' entries
        examWithResults("Archive B", className);
        String archiveId = runArchive();

        ArchiveExamsActivity activity = Robolectric.buildActivity(ArchiveExamsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The list is expected to mark this entry as cloud-synced because it came from the
        // signed-in upload.
        int position = indexOf(activity.displayedExams, archiveId);
        assertTrue(activity.displayedExams.get(position).isCloudSynced());
        Spinner classSpinner = activity.classSpinner;
        // Picking the unique class name in the spinner leaves only this test's archive displayed.
        classSpinner.setSelection(activity.classNames.indexOf(className));
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.displayedExams.size());
        activity.findViewById(R.id.imageButton_filter_archive_exam).performClick();
        Dialog sortDialog = ShadowDialog.getLatestDialog();
        ((RadioButton) sortDialog.findViewById(R.id.radioButton_sortName)).setChecked(true);
        ((AlertDialog) sortDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Choosing sort by name is expected to show the label "Name - Descending".
        assertEquals("Name - Descending", ((TextView) activity.findViewById(R.id.text_view_active_filter)).getText().toString());

        ListView listView = activity.listView;
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0); // the header opens nothing
        assertNull(shadowOf(activity).getNextStartedActivity());
        listView.setItemChecked(1, true); // row 0 is the header
        // Checking row 1 is expected to open the selection action mode. Its delete item asks for
        // confirmation, and confirming starts the archive sync.
        activity.actionMode.getMenu().performIdentifierAction(R.id.item_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_SYNC_ARCHIVE", sync.getAction());
        // The deletion is carried out by the sync service, so the list, the cloud copy, the
        // Storage copy and the device copy are only checked after it runs.
        runService(sync);

        assertEquals(-1, indexOf(activity.allExams, archiveId));
        assertFalse(new File(System.getProperty("stubs.data.dir"), "storage/default/ArchivedExams/" + uid + "/" + archiveId + ".exm").exists());
        assertFalse(cloudEntries(uid).containsKey(archiveId));
        assertFalse(archiveFile(archiveId).exists());
    }

    /** The archived results as the originals, a student's report, absentees, keys as CSV and PDF, analysis. */
    @Test
    public void archivedResultsReportAbsenteesKeysAndAnalysis() throws Exception {
        // The user is not signed in here, so the archive stays on the device and the activity is
        // opened with cloudSynced false.
        ExamId examId = examWithResults("Archive C", "Class 8C");
        ClassRepository classes = ClassRepository.getInstance(app);
        // Three students are enrolled but only rolls 1 and 2 have results, so roll 3 becomes the
        // one absentee asserted below.
        classes.saveOrUpdateStudent(new StudentDataModel(1, "Asha", null, null, "Class 8C"));
        classes.saveOrUpdateStudent(new StudentDataModel(2, "Ravi", null, null, "Class 8C"));
        classes.saveOrUpdateStudent(new StudentDataModel(3, "Mina", null, null, "Class 8C"));
        String archiveId = runArchive();
        assertNotNull(TemplateRepository.getInstance(app).getArchiveLocalDataModel(archiveId)); // not signed in: kept on device

        ResultArchivedActivity activity = Robolectric.buildActivity(ResultArchivedActivity.class, archivedIntent(examId, archiveId, false)).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = activity.listView;
        // The adapter counts a header row, so one is taken off to get the two results.
        assertEquals(2, list.getAdapter().getCount() - 1);
        // rank order: roll 1 (12 marks) before roll 2 (7 marks), names from the class
        assertEquals(12.0, ((unnamed.ArchivedResultEntry) activity.results.get(0)).getResult().getMark(), 1e-9);
        assertEquals("Ravi", ((unnamed.ArchivedResultEntry) activity.results.get(1)).getResult().getStudentName());
        Toolbar toolbar = activity.findViewById(R.id.toolbar_archived_result_exams);
        assertNotNull(toolbar.getMenu().findItem(R.id.action_download_keys));
        assertFalse(toolbar.getMenu().findItem(R.id.action_download_excel).isVisible()); // unpaid

        activity.findViewById(R.id.imageButton_filter_reports).performClick();
        Dialog sortDialog = ShadowDialog.getLatestDialog();
        ((RadioButton) sortDialog.findViewById(R.id.radioButton_sortMarks)).setChecked(true);
        ((AlertDialog) sortDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // marks ascending
        ShadowLooper.idleMainLooper();
        // After sorting by marks ascending, roll 2 with 7 marks comes first.
        assertEquals(7.0, ((unnamed.ArchivedResultEntry) activity.results.get(0)).getResult().getMark(), 1e-9);

        // Position 1 is the first result row under the header, so after the sort this opens roll
        // 2's report. That is why the title ends with " : 2".
        list.performItemClick(null, 1, 1);
        Intent report = shadowOf(activity).getNextStartedActivity();
        StudentReportArchiveActivity reportActivity = Robolectric.buildActivity(StudentReportArchiveActivity.class, report).setup().get();
        assertTrue(reportActivity.getSupportActionBar().getTitle().toString().endsWith(" : 2"));

        shadowOf(activity).clickMenuItem(R.id.action_view_absentees);
        ListView absentees = ShadowDialog.getLatestDialog().findViewById(R.id.listView_absentees);
        assertEquals(1, absentees.getAdapter().getCount());
        // Column 2 of the absentee row holds the roll number as a string.
        assertEquals("3", ((String[]) absentees.getAdapter().getItem(0))[2]);

        shadowOf(activity).clickMenuItem(R.id.action_download_keys);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File csv = new File(app.getExternalFilesDir(Constants.CSV_DIR), "Archive_C_key.csv");
        // The test waits for the file and also for an activity start, so that both the write and
        // the activity started after it have finished.
        waitFor(() -> csv.exists() && shadowOf(app).getNextStartedActivity() != null);
        String text = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8);
        // The key for question 4 is bubble index 3, which appears in the CSV as "D".
        assertTrue(text, text.contains("\"KEY\"") && text.contains("\"D\""));

        shadowOf(activity).clickMenuItem(R.id.action_download_keys);
        Dialog formatDialog = ShadowDialog.getLatestDialog();
        ((RadioButton) formatDialog.findViewById(R.id.radioButton_pdf)).setChecked(true);
        ((AlertDialog) formatDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File pdf = new File(app.getExternalFilesDir(Constants.pdfDirectory), "Archive_C_key.pdf");
        waitFor(() -> pdf.exists() && shadowOf(app).getNextStartedActivity() != null);
        // A PDF file begins with the bytes "%PDF". ISO-8859-1 maps each byte to one character, so
        // the check works on binary content.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        shadowOf(activity).clickMenuItem(R.id.action_view_analysis);
        Intent analysis = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.alveto.omrevaluator.exams.analysis.AnalysisActivity", analysis.getComponent().getClassName());
        assertEquals("ARCHIVED", analysis.getStringExtra("EXAM_TYPE"));
    }

    /** The Excel download, shown to a paid user only, is counted by the server and written as .xls. */
    @Test
    public void excelDownloadForPaidUser() throws Exception {
        Backend.start();
        // The paid state makes the Excel item visible, unlike the unpaid test above.
        setPaid(signIn());
        ExamId examId = examWithResults("Archive E", "Class 5E");
        String archiveId = runArchive();

        ResultArchivedActivity activity = Robolectric.buildActivity(ResultArchivedActivity.class, archivedIntent(examId, archiveId, true)).setup().get();
        ShadowLooper.idleMainLooper();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_archived_result_exams);
        assertTrue(toolbar.getMenu().findItem(R.id.action_download_excel).isVisible());
        shadowOf(activity).clickMenuItem(R.id.action_download_excel);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The workbook is written to the app's external files directory under STORAGE_DIR, named
        // after the exam.
        File xls = new File(app.getExternalFilesDir(Constants.STORAGE_DIR), "Archive_E.xls");
        waitFor(() -> xls.exists() && shadowOf(app).getNextStartedActivity() != null);
        try (HSSFWorkbook workbook = new HSSFWorkbook(new java.io.FileInputStream(xls))) {
            assertEquals(3, workbook.getSheet("Reports").getPhysicalNumberOfRows()); // header + 2 students
        }
    }

    /** With the file only in Storage, results open from the download and copy back to the active exams. */
    @Test
    public void copyBackFromStorageRestoresExamAndResults() throws Exception {
        signIn();
        ExamId examId = examWithResults("Archive D", "Class 9D");
        String archiveId = runArchive();
        // With the device copy deleted, the signed-in archive exists only in the stubbed Storage,
        // so the activity must download it.
        assertTrue(archiveFile(archiveId).delete());

        ResultArchivedActivity activity = Robolectric.buildActivity(ResultArchivedActivity.class, archivedIntent(examId, archiveId, true)).setup().get();
        waitFor(() -> activity.results.size() == 2);
        // Opening the results wrote the file again. Deleting it once more checks copy-back without
        // a local archive file.
        assertTrue(archiveFile(archiveId).delete());

        shadowOf(activity).clickMenuItem(R.id.action_copy_to_active);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_copyToActive).performClick();
        waitFor(() -> "Copied to active exams".equals(toastText()));

        TemplateDataJsonModel restored = TemplateRepository.getInstance(app).getTemplateJson(examId);
        assertNotNull(restored);
        assertEquals(5, restored.getSheetTemplate().getAnswerOptions().size());
        ArrayList<ResultDataJsonModel> results = ResultRepository.getInstance(app).getAllResultJson(examId);
        assertEquals(2, results.size());
        double total = 0;
        for (ResultDataJsonModel result : results) total += result.getResultItem(restored.getSheetTemplate()).getTotalMarks();
        // 19 is roll 1's 12 marks plus roll 2's 7, so both results came back with the template's
        // marking.
        assertEquals(19.0, total, 1e-9);
    }

    // --- helpers ---

    private String signIn() throws Exception {
        // The stubbed auth writes the sign-in link to an outbox file named after the address. The
        // helper reads that link and signs in with it, then idles the looper so the sign-in
        // finishes before the uid is read.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.sendSignInLinkToEmail(EMAIL, ActionCodeSettings.newBuilder()
                .setUrl("https://signin.example/finishSignUp").setHandleCodeInApp(true).build());
        File mail = new File(System.getProperty("stubs.data.dir"), "auth/outbox/" + EMAIL + ".txt");
        String link = new String(Files.readAllBytes(mail.toPath()), StandardCharsets.UTF_8).trim();
        auth.signInWithEmailLink(EMAIL, link);
        ShadowLooper.idleMainLooper();
        return auth.getCurrentUser().getUid();
    }

    /** What the app's purchase check reads: the account, encrypted with the uid. */
    private void setPaid(String uid) throws Exception {
        // The expiry is in minutes since the epoch: now plus 60000 minutes. The account JSON is
        // encrypted with the uid as key and stored under PURCHASED_ACCOUNT in MyPref.
        PurchaseAccount account = new PurchaseAccount("p1", uid, (int) (System.currentTimeMillis() / 60000) + 60000, 1, Constants.ACCOUNT_TYPE_ENTERPRISE);
        app.getSharedPreferences("MyPref", 0).edit()
                .putString(Constants.PURCHASED_ACCOUNT, CryptoUtil.encryptString(new Gson().toJson(account), uid)).commit();
    }

    /** A keyed exam (4 questions, +4/-1) marked for roll 1 (12 marks) and roll 2 (7 marks), set to be archived. */
    private ExamId examWithResults(String name, String className) {
        Section2 section = new Section2();
        section.setName("Sec A");
        section.setType(AnswerOption.AnswerOptionType.FOUROPTION);
        section.setNoOfQue(4);
        section.setPositiveMark(4);
        section.setNegetiveMark(-1);
        Subject2 subject = new Subject2();
        subject.setSubName("Maths");
        subject.setSections(new Section2[]{section});
        SheetTemplate2 template = new TemplateBuilder(TemplateBuilder.BuildType.DEFAULT, new TemplateParams2(3, 1, new Subject2[]{subject}))
                .buildTemplate(new LayoutConfig(6, 61, 1, 5, true));
        template.setName(name);
        ArrayList<AnswerOptionKey> keys = new ArrayList<>();
        for (int q = 1; q <= 4; q++) {
            keys.add(new AnswerOptionKey(AnswerOption.AnswerOptionType.FOUROPTION, q, marked(q - 1), null, 0, 0, null, null));
        }
        template.setAnswerKeys(new AnswerSetKey[]{new AnswerSetKey(keys, 0)});
        template.setGradeLevels(new GradeLevel[]{new GradeLevel("B", 0, 8), new GradeLevel("A", 8, 17)});

        ExamId examId = new ExamId(name, className, "2026-11-20");
        TemplateDataJsonModel model = new TemplateDataJsonModel(name, className, examId.getExamDate(), template, null, null);
        // setArchiving(true) marks the template as waiting to be archived. The service run by
        // runArchive needs this mark to pick the exam up.
        model.setArchiving(true);
        assertTrue(TemplateRepository.getInstance(app).saveOrUpdateTemplateJson(model));
        // Against keys A, B, C, D, roll 1 scores 4 + 4 + 0 + 4 = 12 and roll 2 scores 4 - 1 + 0 +
        // 4 = 7.
        int[][][] sheets = {{{0}, {1}, {}, {3}}, {{0}, {0}, {}, {3}}};
        for (int roll = 1; roll <= 2; roll++) {
            ArrayList<AnswerValue> answers = new ArrayList<>();
            for (int q = 1; q <= 4; q++) {
                answers.add(new AnswerValue(AnswerOption.AnswerOptionType.FOUROPTION, q, marked(sheets[roll - 1][q - 1]), 0, 0, null));
            }
            ResultItem result = new ResultItem(answers, template.getSectionsInSubject(), 0);
            ResultCalculator.evaluateResult(result, template);
            // Results are saved as not synced, as the scanner would leave them before archiving.
            ResultRepository.getInstance(app).saveOrUpdateResultJsonAsNotSynced(
                    new ResultDataJsonModel(name, roll, className, examId.getExamDate(), result, false, false));
        }
        return examId;
    }

    private static boolean[] marked(int... bubbles) {
        boolean[] values = new boolean[4];
        for (int b : bubbles) values[b] = true;
        return values;
    }

    /** Runs the archive service as its caller starts it; returns the archive id it announced at 100 %. */
    private String runArchive() throws Exception {
        ArchiveSyncService.startSync(app);
        runService(shadowOf(app).getNextStartedService());
        String archiveId = null;
        // Every broadcast sent so far is scanned, and if several reach 100 % the last one wins.
        // With no such broadcast the assertion below fails the test.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("UPDATE_EXAM_LIST".equals(intent.getAction()) && intent.getIntExtra("progress", 0) == 100) {
                archiveId = intent.getStringExtra("file_id");
            }
        }
        assertNotNull(archiveId);
        return archiveId;
    }

    /** IntentService work runs off the main thread while the Firebase listeners need the main looper. */
    private void runService(Intent intent) throws Exception {
        // The service is created on the test thread, but onHandleIntent runs on a worker. The test
        // keeps idling the main looper while the worker blocks on Firebase callbacks, which would
        // deadlock if both ran on one thread.
        ArchiveSyncService service = Robolectric.buildService(ArchiveSyncService.class, intent).create().get();
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        waitFor(() -> !worker.isAlive());
        // A final idle delivers anything the worker posted just before it ended.
        ShadowLooper.idleMainLooper();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is polled every 20 ms with the main looper idled each time, and the test
        // fails with "timed out" after 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    private static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        // The toast uses a custom layout, so its text is read from textView_toast rather than from
        // a standard toast message.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.textView_toast)).getText().toString();
    }

    private File archiveFile(String archiveId) {
        // This is where the device copy of an archive is kept, named by archive id.
        return new File(app.getExternalFilesDir(Constants.EXTERNAL_DIR_TYPE), Constants.ARCHIVE_FOLDER + "/" + archiveId + ".exm");
    }

    private java.util.Map<String, Object> cloudEntries(String uid) throws Exception {
        Task<DocumentSnapshot> task = FirebaseFirestore.getInstance().collection("ArchivedExams").document(uid).get();
        waitFor(task::isComplete);
        // Each field of the user's ArchivedExams document is keyed by archive id. A missing
        // document is treated as having no entries.
        return task.getResult().exists() ? task.getResult().getData() : new HashMap<>();
    }

    private Intent archivedIntent(ExamId examId, String archiveId, boolean cloudSynced) {
        return new Intent(app, ResultArchivedActivity.class).putExtra("EXAM_ID", examId)
                .putExtra("ARCHIVE_ID", archiveId).putExtra("CLOUD_SYNCED", cloudSynced);
    }

    private static int indexOf(ArrayList<ArchivedExamItem> items, String archiveId) {
        for (int i = 0; i < items.size(); i++) {
            // Archives are matched by the template id held on each list item. -1 means the archive
            // is not in the list.
            if (archiveId.equals(items.get(i).getTemplateId())) return i;
        }
        return -1;
    }
}
