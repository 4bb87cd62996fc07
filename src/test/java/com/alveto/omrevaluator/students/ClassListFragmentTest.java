/*
 * Robolectric tests of the class list screen, driven as a user would drive it. Each test fills the
 * database through the repositories, hosts the fragment, and presses its add button, dialogs and
 * selection-mode delete. It then checks both the list adapter and what the repository holds. Every
 * test starts signed in with empty class, student and template tables. The static helpers here are
 * also called by the other students tests, so changing what they do changes those tests too.
 */
package com.alveto.omrevaluator.students;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.HomeBottomNavActivity;
import com.alveto.omrevaluator.database.ClassDataModel;
import com.alveto.omrevaluator.database.DatabaseHelper;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.ClassListFragment;

@RunWith(RobolectricTestRunner.class)
public class ClassListFragmentTest {

    /**
     * The assertions compare reads made through this repository with what the screen's list shows.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ClassRepository repository = ClassRepository.getInstance(context);

    /** The database helper outlives a test: start each one from empty tables. */
    static void clearTables(Context context) throws Exception {
        // A delete builder with no where clause empties the whole table. Exams and students are
        // cleared as well as classes because the list also builds classes from them, as the first
        // test shows.
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        helper.getClassDAO().deleteBuilder().delete();
        helper.getStudentDAO().deleteBuilder().delete();
        helper.getTemplateJsonDAO().deleteBuilder().delete();
    }

    @Before
    public void setUp() throws Exception {
        // Signing in comes before clearing, so each test begins with the same account and empty
        // tables.
        StudentsTestSupport.signIn("teacher7@school.example");
        clearTables(context);
    }

    /**
     * Names are read in adapter order, so tests can find positions by name instead of assuming a
     * sort order. Every adapter item must be a ClassDataModel or the cast fails.
     */
    static ArrayList<String> listed(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((ClassDataModel) list.getAdapter().getItem(i)).getClassName());
        }
        return names;
    }

    static ClassListFragment host() {
        // setup() takes the host through create, start and resume. Its onCreate adds the fragment
        // with commitNow, so the fragment is already attached when get(0) reads it.
        StudentsTestSupport.HostActivity activity = Robolectric.buildActivity(StudentsTestSupport.HostActivity.class).setup().get();
        return (ClassListFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    /** Checks the rows and presses item_delete in the list's selection mode, as the user does. */
    static void deleteChecked(ListView list, int... positions) throws Exception {
        // The delete action works on the checked rows, so every position is checked before the
        // menu press is sent.
        for (int p : positions) list.setItemChecked(p, true);
        // The listener and the current ActionMode sit in private AbsListView fields, read by
        // reflection so the item_delete press goes straight to the listener with no menu on
        // screen. The call fails if the fragment never set a multi-choice listener on the list.
        Field callback = AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
        callback.setAccessible(true);
        Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
        mode.setAccessible(true);
        ((AbsListView.MultiChoiceModeListener) callback.get(list)).onActionItemClicked(
                (android.view.ActionMode) mode.get(list), new RoboMenuItem(R.id.item_delete));
    }

    static void confirm() {
        // The first idle lets the dialog posted by the click or delete appear, so getLatestDialog
        // returns it. The second idle runs what the positive button posted before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void classesRebuiltFromExamsAndStudentsRefreshedAndOpened() {
        // No class row is saved: Class 9 exists only as an exam's class and Class 10 only as a
        // student's class.
        TemplateRepository.getInstance(context).saveOrUpdateTemplateJson(new TemplateDataJsonModel("Unit 1", "Class 9", "2026-12-01", null, null, null));
        repository.saveOrUpdateStudent(new StudentDataModel(1, "Anu", "", "", "Class 10"));

        ClassListFragment fragment = host();
        ListView list = fragment.rootView.findViewById(R.id.listView_class);
        // Two rows in the list and two stored classes show the fragment both listed and saved the
        // classes it built from the exam and the student.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(listed(list).contains("Class 9") && listed(list).contains("Class 10"));
        assertEquals(2, repository.getAllClasses().size());

        // Class 11 is saved behind the screen's back, so only the broadcast below can bring it
        // into the list.
        repository.saveOrUpdateClass(new ClassDataModel("Class 11", null, false));
        context.sendBroadcast(new Intent("UPDATE_CLASS_LIST").setPackage(context.getPackageName()));
        // Idling delivers the UPDATE_CLASS_LIST broadcast on the main looper before the count is
        // checked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getCount());

        // performItemClick takes the row view, its position and its id. The started intent must
        // name ClassDetailActivity and carry that row's class name in CLASS_NAME.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent started = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(ClassDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(listed(list).get(2), started.getStringExtra("CLASS_NAME"));
    }

    @Test
    public void classAddedThroughItsDialogIsSavedAndListed() {
        ClassListFragment fragment = host();
        // With no class rows at the start, the one saved from the dialog can be read at index 0.
        assertEquals(0, repository.getAllClasses().size());
        fragment.rootView.findViewById(R.id.button_add_class).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText_class_name)).setText(" Class 12 ");
        confirm();

        // Accepting a valid name must close the dialog.
        assertFalse(dialog.isShowing());
        assertEquals("Class 12", repository.getAllClasses().get(0).getClassName());
        assertEquals("[Class 12]", listed(fragment.rootView.findViewById(R.id.listView_class)).toString());
    }

    @Test
    public void selectedClassesDeletedWithTheirStudents() throws Exception {
        // Each class gets one student with roll number 1, so the per-class student counts show
        // whose students were removed.
        for (String name : new String[]{"A", "B", "C"}) {
            repository.saveOrUpdateClass(new ClassDataModel(name, null, false));
            repository.saveOrUpdateStudent(new StudentDataModel(1, "Student of " + name, "", "", name));
        }
        // On home's students tab, under the home screen's theme
        HomeBottomNavActivity home = Robolectric.buildActivity(HomeBottomNavActivity.class).setup().get();
        ((BottomNavigationView) home.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.nav_students);
        // The tab switch only schedules its fragment transaction; executing pending transactions
        // lets findFragmentById return the students fragment.
        home.getSupportFragmentManager().executePendingTransactions();
        ClassListFragment fragment = (ClassListFragment) home.getSupportFragmentManager().findFragmentById(R.id.displayFragment);
        ListView list = fragment.rootView.findViewById(R.id.listView_class);
        // Positions are looked up by name because no list order is assumed. Deleting A and C
        // should leave only B.
        int a = listed(list).indexOf("A"), c = listed(list).indexOf("C");
        deleteChecked(list, a, c);
        confirm();

        // Deleting from the home screen's students tab must not finish the home activity.
        assertFalse(home.isFinishing());
        assertEquals("[B]", listed(list).toString());
        // Deleting a class also removes its students, while B's single student stays.
        assertEquals(0, repository.getStudents("A").size());
        assertEquals(0, repository.getStudents("C").size());
        assertEquals(1, repository.getStudents("B").size());
    }
}
