/*
 * Shows an alert dialog whose radio buttons start from the given ResultFilter, or from rank and
 * ascending when it is null. On Apply the checked buttons are read back into a new ResultFilter
 * that goes to the callback. The view is inflated once per show call and captured by the Apply
 * listener, so that listener reads the same buttons the preselection set. Cancel only closes the
 * dialog and does not call the callback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.util.DataModels.SortResultList;

/**
 * Asks how to sort a result list (rank, marks, name or roll number; ascending or descending) and
 * hands the chosen ResultFilter to the callback.
 */
public class ResultFilterDialog {
    public Context context;
    public ResultFilter filter;
    public FilterCallback callback;

    public ResultFilterDialog(Context context, ResultFilter filter, FilterCallback callback) {
        this.context = context;
        this.filter = filter;
        this.callback = callback;
    }

    public void show() {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_sort_results, null);
        // A null filter falls back to RANK here and to ascending on the next line, because filter
        // == null short-circuits to true.
        SortResultList.ResultSortBy sortBy = filter != null ? filter.sortBy : SortResultList.ResultSortBy.RANK;
        boolean ascending = filter == null || filter.ascending;
        ((RadioButton) view.findViewById(sortBy == SortResultList.ResultSortBy.MARK ? R.id.radioButton_sortMarks
                : sortBy == SortResultList.ResultSortBy.NAME ? R.id.radioButton_sortName
                : sortBy == SortResultList.ResultSortBy.ROLLNO ? R.id.radioButton_sortRollNo : R.id.radioButton_sortRank)).setChecked(true);
        ((RadioButton) view.findViewById(ascending ? R.id.radioButton_ascending : R.id.radioButton_descending)).setChecked(true);

        new AlertDialog.Builder(context)
                .setTitle(R.string.sort_by)
                .setView(view)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Buttons are tested in the order marks, name, roll number, and when none
                        // of them is checked the choice falls to RANK, so the rank button itself
                        // is never read; with name checked, for example, the result is NAME.
                        SortResultList.ResultSortBy chosen = ((RadioButton) view.findViewById(R.id.radioButton_sortMarks)).isChecked() ? SortResultList.ResultSortBy.MARK
                                : ((RadioButton) view.findViewById(R.id.radioButton_sortName)).isChecked() ? SortResultList.ResultSortBy.NAME
                                : ((RadioButton) view.findViewById(R.id.radioButton_sortRollNo)).isChecked() ? SortResultList.ResultSortBy.ROLLNO
                                : SortResultList.ResultSortBy.RANK;
                        // Every state other than ascending being checked, descending included,
                        // gives false.
                        boolean up = ((RadioButton) view.findViewById(R.id.radioButton_ascending)).isChecked();
                        dialog.dismiss();
                        // The callback always gets a new object; the filter passed to the
                        // constructor is left unchanged.
                        callback.onFilterApplied(new ResultFilter(chosen, up));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
