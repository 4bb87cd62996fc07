/*
 * Tests the class detail screen against the class repository. setUp signs in, clears the tables
 * and stores three students in class 7A out of roll order, plus one in 7B that reuses roll 1. Each
 * test opens the screen with a CLASS_NAME extra and waits for the list adapter. It then drives the
 * sort dialog, the add and edit form (started from recorded intents), deletion and CSV export,
 * checking both the list order and the repository. Shared helpers come from ClassListFragmentTest
 * and StudentsTestSupport.
 */
package com.alveto.omrevaluator.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClassDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ClassRepository repository = ClassRepository.getInstance(context);

    @Before
    public void setUp() throws Exception {
        StudentsTestSupport.signIn("teacher7@school.example");
        ClassListFragmentTest.clearTables(context);
        // Students are stored as rolls 3, 1, 2, so list order cannot come from insertion order.
        repository.saveOrUpdateStudent(new StudentDataModel(3, "Cara", "", "", "7A"));
        repository.saveOrUpdateStudent(new StudentDataModel(1, "Ben", "", "", "7A"));
        repository.saveOrUpdateStudent(new StudentDataModel(2, "Anu", "", "", "7A"));
        // Roll 1 also exists in 7B, so edits and deletes in 7A must be scoped by class as well as
        // roll.
        repository.saveOrUpdateStudent(new StudentDataModel(1, "Other", "", "", "7B"));
    }

    /**
     * The list is filled asynchronously, so the helper waits until an adapter is set before
     * returning.
     */
    static ClassDetailActivity open(String className) throws InterruptedException {
        ClassDetailActivity activity = Robolectric.buildActivity(ClassDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("CLASS_NAME", className)).setup().get();
        ListView list = activity.findViewById(R.id.listView_students);
        StudentsTestSupport.waitFor(() -> list.getAdapter() != null);
        return activity;
    }

    /**
     * Joins the names in adapter order with single spaces and trims the trailing space.
     */
    static String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((StudentDataModel) list.getAdapter().getItem(i)).getStudentName()).append(' ');
        }
        return names.toString().trim();
    }

    /** Starts the AddStudentActivity the class screen asked for, fills the form and saves. */
    static void fillAndSave(Intent request, String rollNo, String name, String email) {
        // The form is built from the intent the class screen started, so it receives whatever
        // extras that screen put there, and it must finish after saving.
        AddStudentActivity form = Robolectric.buildActivity(AddStudentActivity.class, request).setup().get();
        ((TextInputLayout) form.findViewById(R.id.textField_rollNo)).getEditText().setText(rollNo);
        ((TextInputLayout) form.findViewById(R.id.textField_student_name)).getEditText().setText(name);
        ((TextInputLayout) form.findViewById(R.id.textField_email_id)).getEditText().setText(email);
        form.findViewById(R.id.button_add_student).performClick();
        assertTrue(form.isFinishing());
    }

    @Test
    public void studentsListedSortedAddedAndEdited() throws Exception {
        ClassDetailActivity activity = open("7A");
        ListView list = activity.findViewById(R.id.listView_students);
        // The default order is by roll number: 1, 2, 3.
        assertEquals("Ben Anu Cara", names(list));
        assertEquals("Students (3)", ((TextView) activity.findViewById(R.id.textView_totalStudents)).getText().toString());

        activity.findViewById(R.id.imageButton_filter_student).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioButton_sort_name)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.radioButton_descending)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the reload that applying the dialog posts, before the new order is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Cara Ben Anu", names(list));
        // Applying a sort makes the applied-filter bar visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_applied_filter).getVisibility());

        activity.findViewById(R.id.button_add_student).performClick();
        fillAndSave(shadowOf(activity).getNextStartedActivity(), "4", "Dev", "");

        // Taps the row at position 1; the form started for it is then saved with roll 1.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddStudentActivity.class.getName(), edit.getComponent().getClassName());
        fillAndSave(edit, "1", "Benjamin", "ben@school.example");

        assertEquals("Benjamin", repository.getStudent(1, "7A").getStudentName());
        assertEquals("ben@school.example", repository.getStudent(1, "7A").getEmailId());
        assertEquals("Dev", repository.getStudent(4, "7A").getStudentName());
        // Four students means the edit updated roll 1 rather than adding a fifth student.
        assertEquals(4, repository.getStudents("7A").size());
    }

    @Test
    public void rowTappedWhileTheListReloadsIsTheRowShown() throws Exception {
        ClassDetailActivity activity = open("7A");
        ListView list = activity.findViewById(R.id.listView_students);
        activity.findViewById(R.id.imageButton_filter_student).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioButton_sort_name)).setChecked(true);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Sorting by name ascending puts rolls 2, 1, 3 in that order.
        assertEquals("Anu Ben Cara", names(list));

        // The reload's query runs at once; its result waits on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // LoadStudentsTask is an inner class, so it needs the activity instance.
        activity.new LoadStudentsTask().execute();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        // The tapped row must open with the student that was drawn at position 0, not the one the
        // pending reload would place there.
        assertEquals("Anu", ((StudentDataModel) edit.getSerializableExtra("STUDENT_MODEL")).getStudentName());
    }

    @Test
    public void twoStudentsDeletedAndTheRestExportedAsCsv() throws Exception {
        ClassDetailActivity activity = open("7A");
        ListView list = activity.findViewById(R.id.listView_students);
        // Checking positions 0 and 2 of the roll-ordered list (rolls 1 and 3) leaves roll 2.
        ClassListFragmentTest.deleteChecked(list, 0, 2);
        ClassListFragmentTest.confirm();
        // Deletion completes asynchronously, so the test waits for the list to shrink to one.
        StudentsTestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Anu", names(list));
        // The 7B student with roll 1 survives, which shows the delete was limited to 7A.
        assertEquals(1, repository.getStudents("7B").size());

        activity.findViewById(R.id.imageButton_import_export_student).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        ClassListFragmentTest.confirm();
        // The export goes to the app's external documents directory as students.csv.
        File csv = new File(context.getExternalFilesDir(android.os.Environment.DIRECTORY_DOCUMENTS), "students.csv");
        // Expects a header line plus one row, every field quoted, with empty email and phone
        // written as "".
        assertEquals(new ArrayList<>(java.util.Arrays.asList("\"ROLLNO\",\"NAME\",\"CLASS\",\"EMAILID\",\"PHONENO\"",
                "\"2\",\"Anu\",\"7A\",\"\",\"\"")), new ArrayList<>(Files.readAllLines(csv.toPath())));
    }
}
