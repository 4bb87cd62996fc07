/*
 * Collects a class name, date, optional description and sharing choice for a new attendance
 * session, saves it locally through the attendance repository and queues a background sync.
 * onCreate finds the views, then wires the class-name suggestions, the date picker and the cancel
 * and create buttons. Typing into the date field is disabled, so its text only ever comes from the
 * picker dialog. The create button checks the class name and date, builds a session model tagged
 * with the signed-in user, saves it, enqueues the CREATE sync stage and closes the screen.
 */
package com.alveto.omrevaluator.attendance.ui;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.services.SyncAttendanceSessionsWorker;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.serializable.SharedType;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.FirebaseAuth;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import unnamed.AttendanceRepository;
import unnamed.BaseActivity;
import unnamed.ClassNameAdapter;
import unnamed.OmrEvaluatorUtils;

public class CreateSessionActivity extends BaseActivity {
    /**
     * Alias for the activity so the anonymous listeners below can pass it as a Context without
     * writing CreateSessionActivity.this.
     */
    CreateSessionActivity self = this;
    AutoCompleteTextView classNameView;
    TextInputLayout classLayout;
    TextInputLayout descriptionLayout;
    TextInputLayout dateLayout;

    RadioButton privateRadio;

    RadioButton publicRadio;

    Button createButton;

    Toolbar toolbar;

    public CreateSessionActivity() {
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_add_student);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_session);

        setupToolbar();
        classLayout = findViewById(R.id.textField_session_class);
        descriptionLayout = findViewById(R.id.textField_session_desc);
        dateLayout = findViewById(R.id.textField_session_date);

        privateRadio = findViewById(R.id.radioButton_session_private);
        publicRadio = findViewById(R.id.radioButton_session_public);
        // The cast assumes the class text field in the layout is an AutoCompleteTextView; any
        // other EditText type here throws ClassCastException.
        classNameView = (AutoCompleteTextView) classLayout.getEditText();
        createButton = findViewById(R.id.button_session_create);


        setupClassNameAdapter();
        // Hides the soft keyboard whenever the date field gains focus, because its value is meant
        // to come from the picker.
        dateLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener(){
            public void onFocusChange(View view, boolean b) {
                if (b)
                    OmrEvaluatorUtils.hideKeyboard(self, view);
            }
        });
        // TYPE_NULL blocks typing, so the date text is either empty or in the picker's yyyy-MM-dd
        // form.
        dateLayout.getEditText().setInputType(InputType.TYPE_NULL);
        dateLayout.getEditText().setOnClickListener(dateClickListener);
        // Tapping the field and tapping its end icon open the same picker.
        dateLayout.setEndIconOnClickListener(dateClickListener);
        setupCancelButton();
        setupCreateButton();
    }

    private void setupClassNameAdapter() {
        // Suggestions come from every class name the class repository returns at the moment the
        // screen is created.
        ClassNameAdapter adapter =new ClassNameAdapter(self, ClassRepository.getInstance(self).getAllClassNames());
        classNameView.setAdapter(adapter);
    }

    /**
     * Opens a DatePickerDialog preset to the current day and writes the chosen day back into the
     * date field. The picker's month is zero-based like Calendar's, so month 2 with day 5 is
     * formatted as "-03-05" after the year.
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OmrEvaluatorUtils.hideKeyboard(self, view);
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(self, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Reuses the Calendar created for this click, so only year, month and day are
                    // replaced; the formatter ignores the time fields.
                    calendar.set(year, month, day);
                    String selectedDate = dateFormat.format(calendar.getTime());
                    dateLayout.getEditText().setText(selectedDate);
                }
            }, year, month, day);

            datePickerDialog.show();
        }
    };

    private void setupCancelButton() {
        findViewById(R.id.button_session_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                self.finish();
            }
        });
    }

    private void setupCreateButton() {
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String className = classNameView.getEditableText().toString();
                String description = descriptionLayout.getEditText().getText().toString();
                String date = dateLayout.getEditText().getText().toString();
                // Only the class name and date are required; the description may be empty. Text
                // that is only whitespace counts as missing, and the screen stays open with an
                // error toast.
                if(className.trim().equals("")){
                    OmrEvaluatorUtils.showResToast(self, R.string.enter_class_name, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                if(date.trim().equals("")){
                    OmrEvaluatorUtils.showResToast(self, R.string.enter_session_date, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                // PRIVATE is the default when neither radio is checked; if both were checked,
                // PUBLIC wins because it is tested last.
                SharedType sharedType = SharedType.PRIVATE;
                if(privateRadio.isChecked())
                    sharedType = SharedType.PRIVATE;
                if(publicRadio.isChecked())
                    sharedType = SharedType.PUBLIC;
                // The sync and success toast depend on createSession's result, while the screen
                // closes either way. saveSession returns true once the repository call returns.
                if(createSession(className, date, description, sharedType)){
                    // Trigger sync
                    SyncAttendanceSessionsWorker.enqueueSync(getApplicationContext(), SyncAttendanceSessionsWorker.SyncStages.CREATE);
                    // Show toast or feedback
                    OmrEvaluatorUtils.showResToast(self, R.string.session_created, R.drawable.ic_tick_white, R.drawable.toast_blue);
                }
                self.finish();
            }
        });
    }

    private boolean createSession(String className, String date, String description, SharedType sharedType) {
        return saveSession(className, date, description, sharedType);
    }

    private boolean saveSession(String className, String date, String description, SharedType sharedType) {
        // Requires a signed-in Firebase user, since getCurrentUser returns null when nobody is
        // signed in.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        AttendanceSessionDataModel attendanceSessionDataModel = new AttendanceSessionDataModel(null, className, date, description, sharedType, userId, false, 0L);
        // The session is stored before setupCreateButton enqueues the CREATE sync.
        AttendanceRepository.getInstance(self).saveSession(attendanceSessionDataModel);
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
