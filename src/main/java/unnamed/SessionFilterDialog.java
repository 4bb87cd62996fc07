/*
 * onCreate builds the dialog. The class spinner lists the "all" text followed by the repository's
 * class names, and the date range and sort buttons start from the current filter or from today and
 * descending. Clicking a date text opens a DatePickerDialog that writes back into startDate or
 * endDate. Dates stay yyyy-MM-dd strings throughout and are only turned into display text by
 * showDates. Apply wraps the spinner's selected text, both dates and the ascending button into a
 * new SessionFilter for the callback, then dismisses.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.ClassRepository;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Chooses the session list's filter: a class (or all), a date range and the order by date. Apply
 * hands a new SessionFilter to the callback; the dates are kept as yyyy-MM-dd.
 */
public class SessionFilterDialog extends Dialog {
    private final SessionFilter currentFilter;
    private final FilterCallback callback;
    /**
     * One formatter serves both parsing the stored date and formatting the picked one, so the two
     * stay in the same yyyy-MM-dd form.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private String startDate;
    private String endDate;
    private TextView startDateView;
    private TextView endDateView;

    public SessionFilterDialog(Context context, SessionFilter currentFilter, FilterCallback callback) {
        super(context);
        this.currentFilter = currentFilter;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_session_filter);
        setTitle(R.string.filter_sessions);

        // The first entry stands for every class.
        final ArrayList<String> classNames = new ArrayList<>();
        classNames.add(getContext().getString(R.string.all));
        classNames.addAll(ClassRepository.getInstance(getContext()).getAllClassNames());
        final Spinner classSpinner = findViewById(R.id.spinner_filter_class);
        classSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, classNames));

        final RadioButton ascending = findViewById(R.id.radioButton_sort_ascending);
        final RadioButton descending = findViewById(R.id.radioButton_sort_descending);
        startDateView = findViewById(R.id.textView_filter_start_date);
        endDateView = findViewById(R.id.textView_filter_end_date);

        // Without a filter the range is today only and the newest session comes first.
        String today = OmrEvaluatorUtils.getTodayDate();
        startDate = today;
        endDate = today;
        if (currentFilter != null) {
            startDate = currentFilter.getStartDate();
            endDate = currentFilter.getEndDate();
            // A class name no longer in the list gives -1, and the spinner stays on its first
            // entry, the "all" text.
            int index = classNames.indexOf(currentFilter.getClassName());
            if (index >= 0) {
                classSpinner.setSelection(index);
            }
            // Both buttons are set, so the checked one matches the filter whichever direction it
            // holds.
            ascending.setChecked(currentFilter.isAscending());
            descending.setChecked(!currentFilter.isAscending());
        } else {
            // With no filter only descending is set, which puts the newest session first.
            descending.setChecked(true);
        }
        // Runs after the dates are settled above, since both texts show startDate and endDate.
        showDates();

        // The lambdas read the fields at click time, so each picker opens on the date chosen most
        // recently.
        startDateView.setOnClickListener(v -> pickDate(startDate, true));
        endDateView.setOnClickListener(v -> pickDate(endDate, false));

        findViewById(R.id.button_filter_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.button_filter_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selected text is passed as it is, so the first entry gives the "all" string,
                // not null.
                String className = (String) classSpinner.getSelectedItem();
                callback.onFilterApplied(new SessionFilter(className, startDate, endDate, ascending.isChecked()));
                dismiss();
            }
        });
    }

    private void showDates() {
        startDateView.setText(OmrEvaluatorUtils.formatDateForDisplay(startDate));
        endDateView.setText(OmrEvaluatorUtils.formatDateForDisplay(endDate));
    }

    private void pickDate(String date, final boolean isStart) {
        final Calendar calendar = Calendar.getInstance();
        try {
            // If the stored date cannot be parsed, the error is printed and the picker opens on
            // the current date instead.
            calendar.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        new DatePickerDialog(getContext(), (view, year, month, day) -> {
            // The picker's month is zero-based like Calendar's, so it goes in unchanged; month 2
            // formats as 03.
            calendar.set(year, month, day);
            if (isStart) {
                startDate = dateFormat.format(calendar.getTime());
            } else {
                endDate = dateFormat.format(calendar.getTime());
            }
            // Only the texts are refreshed; the filter itself is built on Apply.
            showDates();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }
}
