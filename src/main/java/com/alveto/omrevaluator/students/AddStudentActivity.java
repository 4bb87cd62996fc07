/*
 * Shows a form that adds a student to a class, or edits one when an existing student is passed in.
 * onCreate reads the class name and an optional StudentDataModel from the intent and wires up the
 * views. onResume then pre-fills the form once. While the user types, a text watcher enables the
 * add button only when roll number and name are present. A click validates the fields, removes
 * older entries for the roll numbers involved, saves the new record, logs an analytics event and
 * closes the activity.
 */
package com.alveto.omrevaluator.students;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import unnamed.BaseActivity;
import unnamed.OmrEvaluatorUtils;

public class AddStudentActivity extends BaseActivity {

    public TextInputLayout rollNoInput, studentNameInput, classNameInput, phoneNoInput, emailIdInput;
    public Button addButton;
    public String rollNo, studentName, phoneNo, emailId, className;
    public StudentDataModel student;
    public Toolbar toolbar;

    /**
     * The anonymous listeners use this reference because inside them `this` means the listener,
     * not the activity.
     */
    public AddStudentActivity activity = this;

    /**
     * Becomes true after the first pre-fill, or at once when the activity is recreated, because
     * the views then restore their own typed text and must not be overwritten.
     */
    private boolean fieldsFilled;

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            rollNo = rollNoInput.getEditText().getText().toString();
            studentName = studentNameInput.getEditText().getText().toString();
            // Only the roll number is trimmed here, so a name made of spaces still enables the
            // button. The click handler trims the name and rejects it then.
            if (rollNo.trim().equals("") || studentName.equals("")) {
                addButton.setEnabled(false);
            } else {
                addButton.setEnabled(true);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means the activity is being recreated rather than opened fresh.
        fieldsFilled = savedInstanceState != null;
        setContentView(R.layout.activity_add_student);
        Bundle bundle = getIntent().getExtras();
        setupToolbar();
        rollNoInput = findViewById(R.id.textField_rollNo);
        studentNameInput = findViewById(R.id.textField_student_name);
        phoneNoInput = findViewById(R.id.textField_ph_no);
        emailIdInput = findViewById(R.id.textField_email_id);
        classNameInput = findViewById(R.id.textField_class_name);
        addButton = findViewById(R.id.button_add_student);
        // Without extras, className and student stay null and the form works in add mode.
        if (bundle != null) {
            className = bundle.getString("CLASS_NAME");
            student = (StudentDataModel) getIntent().getSerializableExtra("STUDENT_MODEL");
        }
        // The watcher is attached only to the two required fields. The setText calls in
        // fillFormFields also trigger it, so a pre-filled form updates the button state.
        studentNameInput.getEditText().addTextChangedListener(textWatcher);
        rollNoInput.getEditText().addTextChangedListener(textWatcher);

        setupBackButton();
        setupAddButton();
    }

    /**
     * The class name is written on every resume. In edit mode the title and button text change,
     * and the student's stored values are copied only if fieldsFilled is still false.
     */
    private void fillFormFields() {
        classNameInput.getEditText().setText(className);
        if (student != null) {
            toolbar.setTitle(R.string.edit_student);
            addButton.setText(R.string.update);
            if (!fieldsFilled) {
                studentNameInput.getEditText().setText(student.getStudentName());
                rollNoInput.getEditText().setText(String.valueOf(student.getRollNO()));
                emailIdInput.getEditText().setText(student.getEmailId());
                phoneNoInput.getEditText().setText(student.getPhoneNo());
            }
        }
        fieldsFilled = true;
    }

    /**
     * This must run in onCreate before onResume calls fillFormFields, which sets the toolbar
     * title.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_add_student);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void setupAddButton() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rollNo = rollNoInput.getEditText().getText().toString().trim();
                emailId = emailIdInput.getEditText().getText().toString().trim();
                studentName = studentNameInput.getEditText().getText().toString().trim();
                phoneNo = phoneNoInput.getEditText().getText().toString().trim();

                // Checks run in order and stop at the first failure, so only one message shows at
                // a time. Only the roll number field also gets an inline error.
                if (rollNo.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(activity, R.string.enter_rollno, R.drawable.ic_error, R.drawable.toast_red);
                    rollNoInput.setError(getString(R.string.enter_rollno));
                    return;
                }
                if (studentName.equals("")) {
                    OmrEvaluatorUtils.showResToast(activity, R.string.enter_student_name, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                // Email is optional, but a non-empty one needs an '@' after at least one
                // character: "@x" is rejected and "a@" passes.
                if (emailId.length() > 0 && emailId.trim().indexOf('@') < 1) {
                    OmrEvaluatorUtils.showResToast(activity, R.string.msg_enter_valid_emailid, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                // Phone is optional, but a non-empty one must be all digits and at least 8 long:
                // "1234567" is rejected and "12345678" passes.
                if (phoneNo.length() > 0 && (!phoneNo.matches("[0-9]+") || phoneNo.length() <= 7)) {
                    OmrEvaluatorUtils.showResToast(activity, R.string.msg_enter_valid_phone_number, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                StudentDataModel newStudent = new StudentDataModel(Integer.parseInt(rollNo), studentName, emailId, phoneNo, getClassName(activity));
                // Replace any existing entry with this roll number in the class
                ClassRepository.getInstance(activity).deleteStudent(Integer.parseInt(rollNo), getClassName(activity));
                // When editing, the old roll number is deleted too. Changing roll 5 to 7 therefore
                // removes both 7 and 5 and then saves 7, moving the student instead of leaving a
                // copy.
                if (student != null) {
                    ClassRepository.getInstance(activity).deleteStudent(student.getRollNO(), getClassName(activity));
                }
                ClassRepository.getInstance(activity).saveOrUpdateStudent(newStudent);
                // The event is logged with no parameters, so adds and edits look the same in
                // analytics.
                FirebaseAnalytics.getInstance(activity).logEvent("StudentAdd", null);
                activity.finish();
            }
        });
    }

    public final void setupBackButton() {
        findViewById(R.id.button_back_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
    }

    /**
     * Static accessor for the instance's className, read when building and deleting records.
     */
    public static String getClassName(AddStudentActivity addStudentActivity) {
        return addStudentActivity.className;
    }

    /**
     * The stored values are written into the fields only once, so anything typed before the
     * activity was paused is kept.
     */
    @Override
    public void onResume() {
        super.onResume();
        fillFormFields();
    }
}
