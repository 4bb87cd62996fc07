/*
 * Full-screen dialog for adding or editing one student of a class, with its fields prefilled from
 * the constructor values. The text watcher enables the add button only while the roll number and
 * the name are non-empty. On click, the add listener checks the fields again, builds a
 * StudentDataModel and replaces any stored record with the same roll number and class name. It
 * then logs an analytics event, calls the callback with null and dismisses. onCreate must run
 * before setupAddButtonListener, because it assigns addButton and the layouts that the listener
 * reads.
 */
package unnamed;

import android.content.Context;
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

/**
 * To add/edit student to the class.
 */
public class AddStudentDialog extends FullScreenDialog {

    public Context context;
    public ActionCallback callback;

    public String rollNo;
    public String studentName;
    public String email;
    public String phone;
    public String className;
    public String classId;

    public TextInputLayout rollNoLayout;
    public TextInputLayout emailLayout;
    public TextInputLayout phoneLayout;
    public TextInputLayout nameLayout;
    public TextInputLayout classNameLayout;
    public Button addButton;

    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String currentRollNo = rollNoLayout.getEditText().getText().toString();
            String currentName = nameLayout.getEditText().getText().toString();
            // The roll number is trimmed here but the name is not, so a name made only of spaces
            // enables the button; the click handler then trims it and shows the name toast instead
            // of saving.
            if (currentRollNo.trim().equals("") || currentName.equals("")) {
                addButton.setEnabled(false);
            } else {
                addButton.setEnabled(true);
            }
        }
    };

    public AddStudentDialog(Context context, String classId, ActionCallback callback, String rollNo, String studentName, String className, String email, String phone) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.rollNo = rollNo;
        this.studentName = studentName;
        this.email = email;
        this.phone = phone;
        this.className = className;
        this.classId = classId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_add_student);

        setupToolbar();

        addButton = findViewById(R.id.button_addStudent);
        rollNoLayout = findViewById(R.id.textField_rollNo);
        nameLayout = findViewById(R.id.textField_student_name);
        phoneLayout = findViewById(R.id.textField_ph_no);
        emailLayout = findViewById(R.id.textField_email_id);
        classNameLayout = findViewById(R.id.textField_class_name);

        // The watchers are attached before the fields are filled, so the setText calls below set
        // the button's first state. Filling the name runs the watcher while the roll number is
        // still empty, which disables the button; filling the roll number runs it again with both
        // values present.
        nameLayout.getEditText().addTextChangedListener(textWatcher);
        rollNoLayout.getEditText().addTextChangedListener(textWatcher);

        classNameLayout.getEditText().setText(className);
        nameLayout.getEditText().setText(studentName);
        rollNoLayout.getEditText().setText(String.valueOf(rollNo));
        emailLayout.getEditText().setText(email);
        phoneLayout.getEditText().setText(phone);

        setupAddButtonListener();

        findViewById(R.id.button_cancelStudent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_add_student);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public final void setupAddButtonListener() {
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String strRollNo = rollNoLayout.getEditText().getText().toString().trim();
                String strEmailId = emailLayout.getEditText().getText().toString().trim();
                String strStudentName = nameLayout.getEditText().getText().toString().trim();
                String strPhoneNo = phoneLayout.getEditText().getText().toString().trim();

                // Each check shows an error toast and returns before anything is saved, so only
                // the first failing field is reported.
                if (strRollNo.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_rollno, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                if (strStudentName.equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_student_name, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                // An email is accepted only if an '@' exists past the first character: "@x.com" is
                // rejected (index 0) and "a@x" is accepted (index 1). An empty email skips the
                // check.
                if (strEmailId.length() > 0 && strEmailId.trim().indexOf('@') < 1) {
                    OmrEvaluatorUtils.showResToast(context, R.string.msg_enter_valid_emailid, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                // A phone number, when given, must be all digits and at least 8 long: "1234567" is
                // rejected and "12345678" passes.
                if (strPhoneNo.length() > 0 && (!strPhoneNo.matches("[0-9]+") || strPhoneNo.length() <= 7)) {
                    OmrEvaluatorUtils.showResToast(context, R.string.msg_enter_valid_phone_number, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                // Integer.parseInt throws NumberFormatException for text that is not a whole
                // number in int range, for example "12a".
                StudentDataModel student = new StudentDataModel(Integer.valueOf(Integer.parseInt(strRollNo)),
                        strStudentName, strEmailId, strPhoneNo, className);

                // The delete runs before the save and is keyed on roll number and class name, so
                // saving over an existing roll number in the same class replaces that record.
                ClassRepository.getInstance(context).deleteStudent(Integer.parseInt(strRollNo), className);
                ClassRepository.getInstance(context).saveOrUpdateStudent(student);

                FirebaseAnalytics.getInstance(context).logEvent("StudentAdd", null);

                // The callback gets null rather than the new student, so receivers must reload the
                // data themselves.
                callback.onAction(null);
                dismiss();
            }
        });
    }
}
