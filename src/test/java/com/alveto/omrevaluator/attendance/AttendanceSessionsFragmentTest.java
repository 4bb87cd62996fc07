/*
 * Checks the sessions list fragment through three states: the default next-days tab, a filter
 * applied from its dialog, and that filter cleared. The fragment runs inside the shared host
 * activity. Session dates are built as offsets from the run date, so the expected counts and order
 * hold on any day. Before each test the user signs in and the repository is emptied, so the list
 * holds only the four sessions the test stores.
 */
package com.alveto.omrevaluator.attendance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.serializable.SharedType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AttendanceRepository;
import unnamed.AttendanceSessionsFragment;

@RunWith(RobolectricTestRunner.class)
public class AttendanceSessionsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Returns today shifted by offset days as yyyy-MM-dd. Calendar.add rolls over month and year
     * ends, so day(-10) on the 5th of a month gives a date in the month before.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Stores an unsynced private session with no cloud id (the first argument), so it exists only
     * in the local repository.
     */
    private void save(String className, String date) {
        AttendanceRepository.getInstance(context).saveSession(
                new AttendanceSessionDataModel(null, className, date, "", SharedType.PRIVATE, "u", false, 0L));
    }

    /**
     * The picker opened by the previous click is the latest dialog. It is set to 1 January of the
     * given year (month 0 is January) and confirmed. The main looper is then idled so the picked
     * date reaches the filter dialog before the next click.
     */
    private static void pickDate(int year) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Before
    public void setUp() throws Exception {
        AttendanceTestSupport.signIn("teacher@school.example");
        AttendanceRepository.getInstance(context).clearAll();
    }

    @Test
    public void nextDaysTabFilteredTabAndClear() {
        // Offsets +1 and +3 fall within the coming week, +20 lies past it and -10 is in the past,
        // so only two of the four belong on the next-days tab.
        save("7A", day(1));
        save("7B", day(3));
        save("7A", day(20));
        save("7A", day(-10));
        AttendanceTestSupport.HostActivity host = Robolectric.buildActivity(AttendanceTestSupport.HostActivity.class).setup().get();
        AttendanceSessionsFragment fragment = new AttendanceSessionsFragment();
        // android.R.id.custom is the frame HostActivity sets as its content. commitNow attaches
        // the fragment at once, so rootView exists on the next lines.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.custom, fragment).commitNow();
        // Runs posted main-thread work, such as the list load, before the adapter is read.
        ShadowLooper.idleMainLooper();
        ListView list = fragment.rootView.findViewById(R.id.listView_sessions);

        // Next days: today to a week ahead, newest first.
        assertEquals(2, list.getAdapter().getCount());
        // Newest first puts day(3) ahead of day(1).
        assertEquals(day(3), ((AttendanceSessionDataModel) list.getAdapter().getItem(0)).getSessionDate());

        // Filter dialog: all classes, oldest first, the range it opens with (today) widened by its pickers.
        fragment.rootView.findViewById(R.id.imageButton_filter_all_session).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinner_filter_class)).setSelection(0);
        // A range from 2000 to 2100 covers all four stored dates, so only the class and sort
        // choices shape the result.
        dialog.findViewById(R.id.textView_filter_start_date).performClick();
        pickDate(2000);
        dialog.findViewById(R.id.textView_filter_end_date).performClick();
        pickDate(2100);
        dialog.findViewById(R.id.radioButton_sort_ascending).performClick();
        dialog.findViewById(R.id.button_filter_apply).performClick();
        ShadowLooper.idleMainLooper();

        // Applying a filter switches to the second tab (index 1).
        assertEquals(1, fragment.tabLayout.getSelectedTabPosition());
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.layout_applied_filter).getVisibility());
        // Every stored session passes, and ascending order puts the past day(-10) first.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(day(-10), ((AttendanceSessionDataModel) list.getAdapter().getItem(0)).getSessionDate());

        // Clear drops the filter; on the filtered tab that lists every session.
        fragment.rootView.findViewById(R.id.button_clear_all).performClick();
        assertEquals(View.GONE, fragment.rootView.findViewById(R.id.layout_applied_filter).getVisibility());
        assertEquals(4, list.getAdapter().getCount());
        // With the filter gone, order returns to newest first, so day(20) now leads the same four
        // sessions.
        assertEquals(day(20), ((AttendanceSessionDataModel) list.getAdapter().getItem(0)).getSessionDate());
    }
}
