/*
 * Robolectric tests of importing students from a CSV file into a class. The CSV text is written to
 * disk and handed to the import screen as the result of its file chooser. The tests then check the
 * screen's parse report, its error text, the import button and the stored students. Valid rows are
 * saved under the class named in the opening intent and then show on the class detail screen.
 */
package com.alveto.omrevaluator.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.ClassRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ImportStudentsActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StudentsTestSupport.signIn("teacher7@school.example");
        // Reuses the class list tests' clearing so each import starts from empty tables.
        ClassListFragmentTest.clearTables(context);
    }

    /** Opens the import screen as the class screen does and picks the CSV file in the chooser. */
    private ImportStudentsActivity pick(String csv) throws Exception {
        // nanoTime in the name gives each call its own file in the cache directory.
        File file = new File(context.getCacheDir(), "students-" + System.nanoTime() + ".csv");
        Files.write(file.toPath(), csv.getBytes(StandardCharsets.UTF_8));
        // CLASS_NAME is the extra the class screen passes. The CSV's CLASS column carries the same
        // 8C.
        ImportStudentsActivity activity = Robolectric.buildActivity(ImportStudentsActivity.class,
                new Intent(context, ImportStudentsActivity.class).putExtra("CLASS_NAME", "8C")).setup().get();
        activity.findViewById(R.id.layout_select_csv).performClick();
        // The chooser is never run; its result is supplied directly as RESULT_OK with the file's
        // Uri as data.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        TextView success = activity.findViewById(R.id.textView_import_sucess);
        TextView error = activity.findViewById(R.id.textView_import_error);
        // The report appears some time after the result arrives, so the helper waits until either
        // the success text or the error text is visible.
        StudentsTestSupport.waitFor(() -> success.isShown() || error.isShown());
        return activity;
    }

    @Test
    public void csvOfThreeStudentsImportedIntoTheClassAndListed() throws Exception {
        // Of the four data rows, x3 is not a number, so that row is invalid: 3 valid and 1
        // invalid. Blank email and phone fields are accepted.
        ImportStudentsActivity activity = pick("ROLLNO,NAME,CLASS,EMAILID,PHONENO\n"
                + "1,Asha,8C,asha@school.example,9876543210\n"
                + "2,Bilal,8C,,\n"
                + "x3,Broken roll,8C,,\n"
                + "3,Chen,8C,chen@school.example,123\n");
        assertEquals("Valid rows : 3, Invalid rows : 1", ((TextView) activity.findViewById(R.id.textView_import_sucess)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_import_error).getVisibility());

        // Pressing import saves the valid rows and finishes the activity, which the wait polls
        // for.
        activity.findViewById(R.id.button_import_student).performClick();
        StudentsTestSupport.waitFor(activity::isFinishing);
        ClassRepository repository = ClassRepository.getInstance(context);
        // Asha's ten-digit phone is kept, while Chen's 123 is stored as an empty string.
        assertEquals("9876543210", repository.getStudent(1, "8C").getPhoneNo());
        assertEquals("", repository.getStudent(3, "8C").getPhoneNo());
        assertTrue(repository.getAllClassNames().contains("8C"));

        // The imported students must also reach the class detail screen's list for 8C.
        ListView list = ClassDetailActivityTest.open("8C").findViewById(R.id.listView_students);
        assertEquals("Asha Bilal Chen", ClassDetailActivityTest.names(list));
    }

    @Test
    public void fileWithoutClassColumnReportedAndNothingToImport() throws Exception {
        // The header has no CLASS column, so the file is rejected as a whole and the import button
        // stays disabled.
        ImportStudentsActivity activity = pick("ROLLNO,NAME\n1,Asha\n");
        assertEquals("column CLASS not found in file", ((TextView) activity.findViewById(R.id.textView_import_error)).getText().toString());
        assertTrue(!activity.findViewById(R.id.button_import_student).isEnabled());
    }
}
