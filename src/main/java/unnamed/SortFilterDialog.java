/*
 * Shows a two-choice sort dialog that starts from the current SortFilter and reports a new one.
 * show() inflates the layout, checks one radio button in each pair from the filter, and returns
 * the dialog it has already shown. On apply, the checked buttons are read back into a fresh
 * SortFilter, so the filter passed in is never changed. Cancel has no listener and just closes.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.util.DataModels.SortStudentList;

/**
 * Lets the user pick the order of a student list (roll number or name, ascending or descending).
 * Apply passes the new SortFilter to the callback; cancel passes nothing.
 */
public class SortFilterDialog {

    private final Context context;
    private final SortFilter sortFilter;
    private final FilterCallback callback;

    public SortFilterDialog(Context context, SortFilter sortFilter, FilterCallback callback) {
        this.context = context;
        this.sortFilter = sortFilter;
        this.callback = callback;
    }

    public AlertDialog show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sort_student, null);
        final RadioButton byName = view.findViewById(R.id.radioButton_sort_name);
        final RadioButton byRollNo = view.findViewById(R.id.radioButton_sort_rollNo);
        final RadioButton ascending = view.findViewById(R.id.radioButton_ascending);
        final RadioButton descending = view.findViewById(R.id.radioButton_descending);
        // A null filter counts as roll number, ascending; any sortBy other than NAME is shown as
        // roll number.
        boolean name = sortFilter != null && sortFilter.sortBy == SortStudentList.SortBy.NAME;
        boolean asc = sortFilter == null || sortFilter.ascending;
        byName.setChecked(name);
        // Each pair is set explicitly, so exactly one button per pair is checked whatever the
        // layout's defaults are.
        byRollNo.setChecked(!name);
        ascending.setChecked(asc);
        descending.setChecked(!asc);
        return new AlertDialog.Builder(context)
                .setTitle(R.string.sort_students)
                .setView(view)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With a null callback, apply still closes the dialog but the choice is
                        // dropped.
                        if (callback != null) {
                            // Only byName and ascending are read; an unchecked button means the
                            // other choice, e.g. name unchecked and ascending unchecked gives
                            // ROLLNO, descending.
                            callback.onFilterApplied(new SortFilter(byName.isChecked() ? SortStudentList.SortBy.NAME
                                    : SortStudentList.SortBy.ROLLNO, ascending.isChecked()));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
