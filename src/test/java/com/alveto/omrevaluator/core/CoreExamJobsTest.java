/*
 * Robolectric tests with native graphics for the main exam flows. They cover creating an exam
 * through the template wizard, the exam detail screen and its exports, answer-key import and
 * export, scanning a rendered sheet through to saved results, and the result list with its
 * reports. The shared helpers work in real time: idle pumps the main looper with short sleeps so
 * background work can finish, and start launches an activity from a copied intent and then idles.
 * clickPositive presses OK on either kind of AlertDialog. scannerTest borrows static helpers from
 * SheetScannerTest by reflection. texts and rows flatten visible text into strings for assertions.
 * A @Before step clears FileProvider's static root cache so each test's new file roots are picked
 * up.
 */
package com.alveto.omrevaluator.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.exams.ExamFixture;
import com.alveto.omrevaluator.exams.ResultActivity;
import com.alveto.omrevaluator.exams.StudentReportActivity;
import com.alveto.omrevaluator.templateui.SetAnswerKeyActivity;
import com.alveto.omrevaluator.templateui.createtemplate.CustomTemplateActivity;
import com.alveto.omrevaluator.templateui.createtemplate.GenerateTemplateActivity;
import com.alveto.omrevaluator.templateui.createtemplate.SetTemplate2Activity;
import com.alveto.omrevaluator.templateui.createtemplate.SetTemplateActivity;
import com.alveto.omrevaluator.templateui.createtemplate.ViewCustomTemplateActivity;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.stubs.backend.Backend;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Exam creation, the exam screen, answer keys, scan and save, results. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoreExamJobsTest {
    /**
     * The Robolectric application context, used for repositories and for file directories.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots in a static cache; each Robolectric test has new file roots. */
    @org.junit.Before
    public void clearFileProviderRoots() throws Exception {
        // sCache is a private static field, so it is read by reflection. The get(null) call is
        // valid only because the field is static.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        // The do-while idles at least once even when ms is 0. Each round runs queued main-looper
        // tasks, then sleeps 20 ms so worker threads can post results, until the deadline passes.
        do { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(20); } while (System.currentTimeMillis() < end);
    }

    static void clickPositive(Dialog d) {
        // The appcompat and framework AlertDialog classes share no type with getButton, so
        // instanceof picks the cast. Any other Dialog type throws ClassCastException.
        View b = d instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE);
        b.performClick();
        // Idling after the click runs whatever the button's listener posted to the main looper.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static Activity start(Class<? extends Activity> c, Intent intent) throws Exception {
        // Copying the intent and forcing class c keeps the caller's intent unchanged and sets the
        // component, even when the intent came from getNextStartedActivity.
        Intent i = new Intent(intent).setClass(RuntimeEnvironment.getApplication(), c);
        Activity a = Robolectric.buildActivity(c, i).setup().get();
        // The 300 ms idle lets loading started in onCreate or onResume finish before the test
        // reads views.
        idle(300);
        return a;
    }

    static Intent exam(ExamId id) {
        // Builds the EXAM_ID extra that the exam screens read.
        return new Intent().putExtra("EXAM_ID", id);
    }

    /** SetTemplate -> SetTemplate2 -> GenerateTemplate -> save dialog -> stored; the custom path opens and saves. */
    @Test
    public void createExam() throws Exception {
        // The wizard's first screen is started without extras, so it begins from its own defaults.
        Activity set1 = Robolectric.buildActivity(SetTemplateActivity.class).setup().get();
        set1.findViewById(R.id.button_next).performClick();
        // getNextStartedActivity pops the recorded intent, so each call returns the next launch or
        // null.
        Intent next = shadowOf(set1).getNextStartedActivity();
        assertEquals(SetTemplate2Activity.class.getName(), next.getComponent().getClassName());
        Activity set2 = start(SetTemplate2Activity.class, next);
        set2.findViewById(R.id.button_next).performClick();
        next = shadowOf(set2).getNextStartedActivity();
        assertEquals(GenerateTemplateActivity.class.getName(), next.getComponent().getClassName());
        Activity gen = start(GenerateTemplateActivity.class, next);
        // A longer wait before the generated template screen is used.
        idle(1200);

        gen.findViewById(R.id.button_createCustomTemp).performClick();
        idle(300);
        Intent custom = shadowOf(gen).getNextStartedActivity();
        assertEquals(CustomTemplateActivity.class.getName(), custom.getComponent().getClassName());
        CustomTemplateActivity ct = (CustomTemplateActivity) start(CustomTemplateActivity.class, custom);
        Dialog grid = ShadowDialog.getLatestDialog(); // the grid size comes first
        for (int s : new int[]{R.id.spinner_gridWidth, R.id.spinner_height}) {
            android.widget.Spinner sp = grid.findViewById(s);
            // Picks the last entry of each grid-size spinner.
            sp.setSelection(sp.getCount() - 1);
        }
        idle(100);
        grid.findViewById(R.id.button_setGridSize_dialog).performClick();
        idle(100);
        ct.findViewById(R.id.layout_saveLayout).performClick(); // nothing placed yet: refused
        assertNull(shadowOf(ct).getNextStartedActivity());
        ct.findViewById(R.id.layout_add_grid).performClick();
        // Cells are clicked column by column, top to bottom. Both loops stop as soon as
        // allPlaced() reports true, so no extra cells are clicked.
        for (int c = 0; c < ct.cellViews[0].length && !ct.allPlaced(); c++)
            for (int r = 0; r < ct.cellViews.length && !ct.allPlaced(); r++) ct.cellViews[r][c].performClick();
        assertTrue(ct.allPlaced());
        ct.findViewById(R.id.layout_saveLayout).performClick();
        idle(300);
        Intent view = shadowOf(ct).getNextStartedActivity();
        assertEquals(ViewCustomTemplateActivity.class.getName(), view.getComponent().getClassName());
        Activity vt = start(ViewCustomTemplateActivity.class, view);
        assertFalse(vt.isFinishing());

        // Back on the generated-template screen, whose save button opens the name, class and date
        // dialog.
        gen.findViewById(R.id.button_save).performClick();
        idle(300);
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextInputLayout) d.findViewById(R.id.textField_exam_name)).getEditText().setText("Weekly test");
        ((TextInputLayout) d.findViewById(R.id.textField_class_name)).getEditText().setText("Class 7");
        ((TextInputLayout) d.findViewById(R.id.textField_exam_date)).getEditText().setText("2026-12-17");
        d.findViewById(R.id.button_saveDialog).performClick();
        idle(500);
        // The stored exam is keyed by the exam name, class and date typed into the dialog.
        TemplateDataJsonModel saved = TemplateRepository.getInstance(context).getTemplateJson(new ExamId("Weekly test", "Class 7", "2026-12-17"));
        assertNotNull(saved);
        assertTrue(saved.getSheetTemplate().getAnswerOptions().size() > 1);
    }


    /** The exam screen opens its parts; .exm export and import; Excel behind the purchase gate and the count check; absentees; archive. */
    @Test
    public void examScreen() throws Exception {
        Backend.start();
        // A clean backend, so the trial download count starts fresh.
        Backend.reset();
        ExamFixture.signIn("teacher6@school.example", "Ms Iyer");
        SheetTemplate2 template = ExamFixture.saveExam(context);
        ExamId id = ExamFixture.EXAM;
        ExamFixture.saveStudent(context, template, 1, "Asha", "", "", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        ExamFixture.saveStudent(context, template, 2, "Ravi", "", "", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
        // Roll 3 is a student in the class with no result, so it is the one absentee counted
        // below.
        ClassRepository.getInstance(context).saveOrUpdateStudent(new com.alveto.omrevaluator.database.StudentDataModel(3, "Mina", "", "", id.getClassName()));
        Activity detail = start(com.alveto.omrevaluator.exams.ExamDetailActivity.class, exam(id));

        int[] parts = {R.id.layout_answer_key, R.id.layout_exam_settings, R.id.layout_view_sheet, R.id.layout_view_reports, R.id.layout_view_analysis};
        String[] screens = {"SetAnswerKeyActivity", "ExamSettingsActivity", "ViewTemplateActivity", "ResultActivity", "AnalysisActivity"};
        // parts and screens are parallel arrays. Each click must start the activity whose simple
        // class name is at the same index. The "." prefix in endsWith stops one class name
        // matching the end of another. The failure message shows the intent that was started.
        for (int i = 0; i < parts.length; i++) {
            detail.findViewById(parts[i]).performClick();
            Intent next = shadowOf(detail).getNextStartedActivity();
            assertTrue(screens[i] + " <- " + next, next.getComponent().getClassName().endsWith("." + screens[i]));
        }
        detail.findViewById(R.id.layout_publish_exam).performClick();
        Dialog publish = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) publish.findViewById(R.id.radioButton_sms)).setChecked(true);
        clickPositive(publish);
        assertTrue(shadowOf(detail).getNextStartedActivity().getComponent().getClassName().endsWith(".SmsActivity"));

        detail.findViewById(R.id.layout_absentees).performClick();
        Dialog absent = ShadowDialog.getLatestDialog();
        // Only roll 3 has no result, so the absentee list has 1 entry.
        assertEquals(1, ((ListView) absent.findViewById(R.id.listView_absentees)).getAdapter().getCount());
        absent.findViewById(R.id.button_close_absentees).performClick();

        // .exm export, then the deleted result comes back by import
        detail.findViewById(R.id.layout_export_exm).performClick();
        // The export name is the fixture exam's name and date, with spaces replaced by
        // underscores.
        File exm = new File(context.getExternalFilesDir(unnamed.Constants.EXPORT_FOLDER), "Unit_5_2026-12-05.exm");
        ExamFixture.await(() -> exm.length() > 0);
        assertTrue(exm.length() > 0);
        // Roll 2's result is deleted so the import has something to restore.
        ResultRepository.getInstance(context).deleteStudentResult(id, 2);
        detail.findViewById(R.id.layout_import_exam).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        // Confirming the import opens a file chooser for a result. The reply hands back the
        // exported .exm file as a file Uri.
        Intent chooser = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(exm)));
        idle(200);
        // The import restored roll 2's result.
        assertNotNull(ResultRepository.getInstance(context).getResult(id, 2));

        // unpaid: the gate offers buying or the free trial, whose download the backend counts
        detail.findViewById(R.id.layout_download_excel).performClick();
        Dialog gate = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) gate).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        clickPositive(ShadowDialog.getLatestDialog());
        File xls = new File(context.getExternalFilesDir(unnamed.Constants.STORAGE_DIR), "Unit_5.xls");
        ExamFixture.await(() -> xls.length() > 0);
        try (org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.FileInputStream(xls))) {
            StringBuilder cells = new StringBuilder();
            for (org.apache.poi.ss.usermodel.Row r : book.getSheetAt(0)) for (org.apache.poi.ss.usermodel.Cell c : r) cells.append(c.getStringCellValue()).append('|');
            // Every cell is joined with '|', so each row appears as zero-padded roll, name, marks,
            // grade and rank. This checks that both students' rows are complete.
            assertTrue(cells.toString().contains("|001|Asha|16.0|A|1|") && cells.toString().contains("|002|Ravi|7.0|B|2|"));
        }

        // The menu item is passed straight to onOptionsItemSelected as a RoboMenuItem, so no menu
        // has to be inflated.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.item_archive));
        clickPositive(ShadowDialog.getLatestDialog());
        // Archiving sets the stored exam's archiving flag and closes the screen.
        assertTrue(TemplateRepository.getInstance(context).getTemplateJson(id).isArchiving());
        assertTrue(detail.isFinishing());
    }

    /** Clear the keys, import a CSV key, save; export as CSV and PDF. */
    @Test
    public void answerKey() throws Exception {
        ExamFixture.saveExam(context);
        ExamId id = ExamFixture.EXAM;
        Activity keys = start(SetAnswerKeyActivity.class, exam(id));

        keys.findViewById(R.id.button_clear_all).performClick();
        clickPositive(ShadowDialog.getLatestDialog());
        idle(200);
        // After clear-all is confirmed, the stored template has no answer keys at all (null, not
        // an empty array).
        assertNull(TemplateRepository.getInstance(context).getTemplateJson(id).getSheetTemplate().getAnswerKeys());

        keys.onOptionsItemSelected(new RoboMenuItem(R.id.action_import_key));
        Dialog importDialog = ShadowDialog.getLatestDialog();
        // The import dialog's OK opens a file chooser. Its result is then given the CSV written
        // below.
        clickPositive(importDialog);
        idle(200);
        Intent chooser = shadowOf(keys).getNextStartedActivityForResult().intent;
        File csv = new File(context.getCacheDir(), "key.csv");
        // One question per line, as question number then option letter.
        Files.write(csv.toPath(), "1,B\n2,B\n3,C\n4,D\n".getBytes());
        shadowOf(keys).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        idle(200);
        keys.findViewById(R.id.button_save).performClick();
        idle(200);
        assertTrue(keys.isFinishing());
        SheetTemplate2 stored = TemplateRepository.getInstance(context).getTemplateJson(id).getSheetTemplate();
        // Question 1's "B" from the CSV is stored with marked value 1 set and marked value 0
        // clear.
        assertTrue(stored.getAnswerKeys()[0].getAnswerOptionKeys().get(0).getMarkedValues()[1]);
        assertFalse(stored.getAnswerKeys()[0].getAnswerOptionKeys().get(0).getMarkedValues()[0]);

        // Every character other than letters, digits, '_' and '-' becomes '_', then "_key" is
        // appended. For example, "Weekly test" gives "Weekly_test_key".
        String base = id.getExamName().replaceAll("[^a-zA-Z0-9_-]", "_") + "_key";
        Activity again = start(SetAnswerKeyActivity.class, exam(id));
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_download_keys));
        clickPositive(ShadowDialog.getLatestDialog()); // CSV is the default choice
        File csvDir = context.getExternalFilesDir(unnamed.Constants.CSV_DIR); // named after the template
        // The file is found by its "_key.csv" suffix, since its name comes from the template.
        ExamFixture.await(() -> csvDir.listFiles((d, n) -> n.endsWith("_key.csv")).length > 0);
        String csvText = new String(Files.readAllBytes(csvDir.listFiles((d, n) -> n.endsWith("_key.csv"))[0].toPath()));
        // The exported CSV quotes every field, for example "1","B".
        assertTrue(csvText.contains("\"1\",\"B\"") && csvText.contains("\"4\",\"D\""));
        again.onOptionsItemSelected(new RoboMenuItem(R.id.action_download_keys));
        Dialog choose = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) choose.findViewById(R.id.radioButton_pdf)).setChecked(true);
        clickPositive(choose);
        // The PDF export uses the sanitised base name built above.
        File pdf = new File(context.getExternalFilesDir(unnamed.Constants.pdfDirectory), base + ".pdf");
        ExamFixture.await(() -> pdf.length() > 0);
        assertTrue(pdf.length() > 0);
    }


    static Object scannerTest(String method, Object... args) throws Exception {
        // The first declared method whose name and parameter count match is invoked, and argument
        // types are not compared. Same-name overloads with the same count could pick either,
        // because getDeclaredMethods has no fixed order.
        for (java.lang.reflect.Method m : com.alveto.omrevaluator.scanner.SheetScannerTest.class.getDeclaredMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                // setAccessible lets private helpers be called. invoke(null, …) works only for
                // static methods.
                m.setAccessible(true);
                return m.invoke(null, args);
            }
        }
        // No helper with that name and parameter count was found.
        throw new NoSuchMethodException(method);
    }

    /** Past the licence check, a rendered sheet seen by the camera is read, shown checked and saved with its image. */
    @Test
    @org.robolectric.annotation.Config(shadows = com.alveto.omrevaluator.scanner.YuvJpegShadow.class)
    public void scanAndSave() throws Exception {
        Backend.start();
        ExamFixture.signIn("teacher8@school.example", "Mr Sen");
        scannerTest("passedLicenceCheck"); // the state a passed licence check leaves (test only)
        // The exam template comes from the scanner test's helper, so this test and the rendered
        // sheet use the same layout.
        SheetTemplate2 template = (SheetTemplate2) scannerTest("buildExam");
        ExamId id = new ExamId("Scan test", "Class 8", "2026-12-08");
        assertTrue(unnamed.ExamDeleter.updateExamTemplate(context, id, template, null)); // as ExamSaveDialog saves it
        // Camera permission is granted before the scan screen starts, so the screen does not stop
        // to ask for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        com.alveto.omrevaluator.templateui.scansheet.ScanPaperActivity scan = (com.alveto.omrevaluator.templateui.scansheet.ScanPaperActivity)
                start(com.alveto.omrevaluator.templateui.scansheet.ScanPaperActivity.class, exam(id).putExtra("START_SCAN", true));
        assertFalse(scan.isFinishing()); // licence, trial and version checks passed

        com.alveto.omrevaluator.templateui.models.AnswerSheetRenderer renderer = new com.alveto.omrevaluator.templateui.models.AnswerSheetRenderer();
        android.graphics.Bitmap page = (android.graphics.Bitmap) scannerTest("filledPage", context, template, renderer);
        // Centres the rendered page in a 960 × 1280 frame. For example, an 800 × 1100 page gives
        // left 80 and top 90.
        int left = (960 - page.getWidth()) / 2, top = (1280 - page.getHeight()) / 2;
        // The camera helper is given a one-slot Camera.Size array.
        Object camera = scannerTest("startCamera", context, new android.hardware.Camera.Size[1]);
        // The page is placed at the offset on a camera-sized view and converted to NV21 bytes, the
        // format the preview frames use.
        byte[] nv21 = com.alveto.omrevaluator.scanner.YuvJpegShadow.toNv21((android.graphics.Bitmap) scannerTest("cameraView", page, left, top));
        // The guide is computed from the same offset, so it lines up with where the page was
        // drawn.
        Object config = scannerTest("guide", renderer, template, left, top);
        com.alveto.omrevaluator.templateui.scanner.SheetResultCollector collector = new com.alveto.omrevaluator.templateui.scanner.SheetResultCollector(null);
        collector.submit((com.alveto.omrevaluator.templateui.scanner.SheetResult) scannerTest("readFrame", camera, nv21, config, template));
        // The same frame is submitted twice, and only the second submit's return value is kept and
        // checked.
        com.alveto.omrevaluator.templateui.scanner.SheetResult result = collector.submit((com.alveto.omrevaluator.templateui.scanner.SheetResult) scannerTest("readFrame", camera, nv21, config, template));
        // The roll number 407 drawn on the rendered page was read back.
        assertEquals(407, result.getRollNumber());

        // what a scan worker does with the result once scanning runs (it starts from the live preview's calibration)
        java.lang.reflect.Field active = scan.getClass().getDeclaredField("scanActive");
        active.setAccessible(true);
        active.setBoolean(scan, true);
        // The result passes the screen's checks and is stored.
        assertTrue(scan.checkAndStoreResult(result));
        scan.openResultSheet(result);
        Intent checked = shadowOf(scan).getNextStartedActivity();
        Activity sheet = start(com.alveto.omrevaluator.templateui.scansheet.CheckedSheetImageActivity.class, checked);
        // These labels must be three consecutive visible TextViews in view order, because texts
        // concatenates them without gaps.
        assertTrue(texts(sheet.getWindow().getDecorView()).contains("[Set : B][Roll No. : 407][Marks : 11.0]"));
        sheet.findViewById(R.id.button_save_sheet).performClick();
        idle(300);
        com.alveto.omrevaluator.database.ResultDataJsonModel saved = ResultRepository.getInstance(context).getResult(id, 407);
        assertNotNull(saved);
        // The total marks are compared as doubles with a 1e-9 tolerance.
        assertEquals(11.0, saved.getResultItem(template).getTotalMarks(), 1e-9);
        java.util.ArrayList<com.alveto.omrevaluator.database.SheetImageModel> images = ResultRepository.getInstance(context).getSheetImages(id, 407);
        assertEquals(1, images.size());
        File image = new File(images.get(0).getImagePath());
        // The saved sheet image is non-empty and lies under the app's external files directory.
        assertTrue(image.length() > 0 && image.getPath().startsWith(context.getExternalFilesDir(null).getPath()));
    }

    /** Results with marks, grade and rank; sort; a student added by hand; the report shown, edited, published, deleted. */
    @Test
    public void resultsAndReports() throws Exception {
        Backend.start();
        Backend.reset();
        ExamFixture.signIn("teacher9@school.example", "Mr Das");
        SheetTemplate2 template = ExamFixture.saveExam(context);
        ExamId id = ExamFixture.EXAM;
        ExamFixture.saveStudent(context, template, 1, "Asha", "asha@school.example", "", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        ExamFixture.saveStudent(context, template, 2, "Ravi", "", "", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
        // Roll 3 gets a result, but its student is then deleted, so its row has no name.
        ExamFixture.saveStudent(context, template, 3, "Mina", "", "", new int[]{0}, new int[]{0}, new int[]{0}, new int[]{});
        ClassRepository.getInstance(context).deleteStudent(3, id.getClassName());

        Activity results = start(ResultActivity.class, exam(id));
        ListView list = results.findViewById(R.id.listView_result);
        // Three rows sorted by marks, highest first: 16.0/A/1, 7.0/B/2 and 2.0/B/3. Roll 3 shows "
        // - - - " in place of a name.
        assertEquals("1|Asha|16.0|A|1 2|Ravi|7.0|B|2 3| - - - |2.0|B|3", rows(list));

        results.findViewById(R.id.imageButton_filter_reports).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((android.widget.RadioButton) sort.findViewById(R.id.radioButton_sortMarks)).setChecked(true);
        ((android.widget.RadioButton) sort.findViewById(R.id.radioButton_ascending)).setChecked(true);
        clickPositive(sort);
        idle(200);
        // Ascending marks puts roll 3 (2.0) in the first data row.
        assertTrue(rows(list).startsWith("3| - - - |2.0"));

        // roll 3 has no student: its row opens AddStudentDialog
        View row3 = list.getAdapter().getView(1, null, list);
        // Adapter position 1 is the first data row after the header, which is roll 3 after the
        // sort.
        list.performItemClick(row3, 1, 1);
        idle(200);
        Dialog add = ShadowDialog.getLatestDialog();
        ((TextInputLayout) add.findViewById(R.id.textField_student_name)).getEditText().setText("Mina");
        add.findViewById(R.id.button_addStudent).performClick();
        idle(200);
        // The added student's name now shows on roll 3's row.
        assertTrue(rows(list).contains("3|Mina|2.0"));

        // report of the top row (Mina after the sort): answers against the key, section marks
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        // Position 3 is the third data row. Under ascending marks that is roll 1 (16.0), whose
        // report the texts below check.
        Intent report = shadowOf(results).getNextStartedActivity();
        assertEquals(StudentReportActivity.class.getName(), report.getComponent().getClassName());
        Activity rep = start(StudentReportActivity.class, report);
        String shown = texts(rep.getWindow().getDecorView());
        // Each bracketed group must appear as consecutive visible TextViews, as texts produces
        // them.
        assertTrue(shown.contains("[Asha]") && shown.contains("[Sec A][16.0][100.0%][4][0]") && shown.contains("[2][4.0][B][B]"));

        rep.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_report));
        // Edit opens EditResultActivity for a result, so it is recorded through
        // startActivityForResult.
        assertEquals("com.alveto.omrevaluator.templateui.scansheet.EditResultActivity", shadowOf(rep).getNextStartedActivityForResult().intent.getComponent().getClassName());

        TemplateDataJsonModel model = TemplateRepository.getInstance(context).getTemplateJson(id);
        // Cloud sync is switched on in the stored exam before publishing. The backend started
        // above receives the request.
        model.setCloudSyncOn(true);
        TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(model);
        rep.onOptionsItemSelected(new RoboMenuItem(R.id.action_publish_report));
        clickPositive(ShadowDialog.getLatestDialog());
        // Publishing runs in the background, so the test polls until roll 1's result is marked
        // published.
        ExamFixture.await(() -> ResultRepository.getInstance(context).getResult(id, 1).isPublished());
        assertTrue(ResultRepository.getInstance(context).getResult(id, 1).isPublished());

        rep.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete_report));
        clickPositive(ShadowDialog.getLatestDialog());
        idle(300);
        // Confirming delete removes roll 1's stored result.
        assertNull(ResultRepository.getInstance(context).getResult(id, 1));
    }

    /** The result list's header row opens no report; a report whose rolls have no stored result closes. */
    @Test
    public void resultHeaderAndReportWithoutResults() throws Exception {
        SheetTemplate2 template = ExamFixture.saveExam(context);
        ExamFixture.saveStudent(context, template, 1, "Asha", "", "", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        Activity results = start(ResultActivity.class, exam(ExamFixture.EXAM));
        ListView list = results.findViewById(R.id.listView_result);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Position 0 is the header row, and clicking it starts no activity.
        assertNull(shadowOf(results).getNextStartedActivity());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent report = shadowOf(results).getNextStartedActivity();
        // The report intent is built while the result exists. The result is then deleted before
        // the report starts, so the report finds no result and finishes.
        ResultRepository.getInstance(context).deleteStudentResult(ExamFixture.EXAM, 1);
        assertTrue(start(StudentReportActivity.class, report).isFinishing());
    }

    static String texts(View v) {
        StringBuilder b = new StringBuilder();
        // Only TextViews that are shown, with every ancestor visible, are added, each wrapped in
        // brackets. Buttons and edit fields count too, since they are TextView subclasses.
        if (v instanceof TextView && v.isShown()) b.append('[').append(((TextView) v).getText()).append(']');
        // Recurses depth-first into child groups, so the text follows view-tree order.
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) b.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // Starts at 1 to skip the header row at position 0.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (b.length() > 0) b.append(' ');
            for (int tv : new int[]{R.id.textView_rollNo, R.id.textView_studentName, R.id.textView_marks, R.id.textView_grade, R.id.textView_rank}) {
                // Fields are joined by '|' with none after the rank, and rows are separated by a
                // space. This gives strings like "1|Asha|16.0|A|1 2|Ravi|7.0|B|2".
                b.append(((TextView) v.findViewById(tv)).getText()).append(tv == R.id.textView_rank ? "" : "|");
            }
        }
        return b.toString();
    }
}
