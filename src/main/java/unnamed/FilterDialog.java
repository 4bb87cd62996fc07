/*
 * Prefills two radio groups from the current ExamSortOption, then on Apply reads them back into a
 * new ExamSortOption for the callback; Cancel closes the dialog without calling it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.util.DataModels.ExamSortBy;

/**
 * Asks how to sort the exam list (date, name or class; ascending or descending) and hands the
 * chosen ExamSortOption to the callback.
 */
public class FilterDialog {
    public Context context;
    public ExamSortOption sortOption;
    /**
     * Reached only from the Apply button.
     */
    public FilterCallback callback;

    public FilterDialog(Context context, ExamSortOption sortOption, FilterCallback callback) {
        this.context = context;
        this.sortOption = sortOption;
        this.callback = callback;
    }

    public void show() {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_sort_exams, null);
        // With no current option the dialog starts on date, descending.
        ExamSortBy sortBy = sortOption != null ? sortOption.sortBy : ExamSortBy.DATE;
        boolean ascending = sortOption != null && sortOption.ascending;
        ((RadioButton) view.findViewById(sortBy == ExamSortBy.NAME ? R.id.radioButton_sortName
                : sortBy == ExamSortBy.CLASS ? R.id.radioButton_sortClass : R.id.radioButton_sortDate)).setChecked(true);
        ((RadioButton) view.findViewById(ascending ? R.id.radioButton_ascending : R.id.radioButton_descending)).setChecked(true);

        new AlertDialog.Builder(context)
                .setTitle(R.string.sort_by)
                .setView(view)
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Date is the fallback whenever neither the name nor the class button is
                        // checked, which matches how show() prefills.
                        ExamSortBy chosen = ((RadioButton) view.findViewById(R.id.radioButton_sortName)).isChecked() ? ExamSortBy.NAME
                                : ((RadioButton) view.findViewById(R.id.radioButton_sortClass)).isChecked() ? ExamSortBy.CLASS : ExamSortBy.DATE;
                        // Descending is chosen when the ascending button is not checked.
                        boolean up = ((RadioButton) view.findViewById(R.id.radioButton_ascending)).isChecked();
                        // The dialog is dismissed first; the callback then receives a fresh
                        // ExamSortOption, and the one passed to the constructor is left unchanged.
                        dialog.dismiss();
                        callback.onFilterApplied(new ExamSortOption(chosen, up));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
