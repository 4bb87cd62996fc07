/*
 * A full-screen form that saves a sheet template under an exam identity made of exam name, class
 * name and date. onCreate inflates the layout, fills the class dropdown from the class repository
 * and wires the listeners. The save button validates the three fields, then saves at once, or
 * hands off to an overwrite confirmation when a template already exists for that identity. A
 * successful save shows a toast and passes the ExamId to the callback given at construction. The
 * class list ends with an add-new entry whose selection creates a SyncDialog; that dialog's
 * callback reloads the list.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ExamSaveDialog extends FullScreenDialog {
    public Context context;
    public SheetTemplate2 template;
    public ActionCallback callback;
    public ExamId examId;
    public TextInputLayout classLayout;
    public TextInputLayout dateLayout;
    public AutoCompleteTextView classDropdown;
    /**
     * Holds the repository class names plus a trailing add-new label. Its indexes match the
     * dropdown adapter, and the item listener relies on that.
     */
    public ArrayList<String> classNames;

    /**
     * Only stores the inputs; the views are looked up in onCreate. A non-null examId pre-fills the
     * name and date fields there.
     */
    public ExamSaveDialog(Context context, ActionCallback callback, SheetTemplate2 template, ExamId examId) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.template = template;
        this.examId = examId;
    }

    /**
     * A null result from the repository for this identity means nothing has been saved under it
     * yet.
     */
    private boolean hasSavedTemplate(ExamId examId){

        TemplateRepository templateRepository = TemplateRepository.getInstance(context);

        if(templateRepository.getTemplateJson(examId)==null) return false;
        else return true;

    }

    /**
     * Uses classDropdown, so it can only run after onCreate has assigned it. The add-new label is
     * appended after the repository names, so it is the last adapter entry.
     */
    private void loadClassNames(){
        ClassRepository classRepository = ClassRepository.getInstance(context);
        classNames = classRepository.getAllClassNames();

        classNames.add(context.getString(R.string.add_new));

        ClassNameAdapter classNameAdapter = new ClassNameAdapter(context, classNames);
        classDropdown.setAdapter(classNameAdapter);
    }

    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbar_save_exam);
        toolbar.setTitle(R.string.save_exam);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_save_exam_template);
        setupToolbar();
        final TextInputLayout examNameLayout = (TextInputLayout) findViewById(R.id.textField_exam_name);
        classLayout = (TextInputLayout) findViewById(R.id.textField_class_name);
        dateLayout = (TextInputLayout) findViewById(R.id.textField_exam_date);
        // The dropdown is the class field's own edit text, so the layout must put an
        // AutoCompleteTextView there or this cast fails.
        classDropdown = (AutoCompleteTextView) classLayout.getEditText();
        loadClassNames();
        final Button button = (Button) findViewById(R.id.button_saveDialog);
        // Only the name and date are pre-filled; the class is left for the user to pick.
        if (examId != null) {
            examNameLayout.getEditText().setText(examId.getExamName());
            dateLayout.getEditText().setText(examId.getExamDate());
        }
        classDropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
                // The add-new entry is recognised by its label text, not by its position.
                if((classNames.get(pos).equals(context.getString(R.string.add_new)))){
                    // Clears the field so the add-new label is not left behind as the class name.
                    classDropdown.setText(null);
                    // The dialog object is not kept. Its callback toasts, reloads the names from
                    // the repository and reopens the dropdown so the refreshed list is shown.
                    SyncDialog syncDialog = new SyncDialog(context, new ActionCallback() {
                        @Override
                        public void onAction(Object result) {
                            OmrEvaluatorUtils.showResToast(context,R.string.new_class_added,R.drawable.ic_tick_white, R.drawable.toast_blue);
                            loadClassNames();
                            classDropdown.showDropDown();
                        }
                    });
                }
            }
        });

        // No keyboard is shown for the date field. Focusing it hides any open keyboard, and
        // TYPE_NULL below blocks typing, so the date picker is the way to fill it.
        dateLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)
                    OmrEvaluatorUtils.hideKeyboard(context,view);
            }
        });

        dateLayout.getEditText().setInputType(InputType.TYPE_NULL);
        dateLayout.getEditText().setOnClickListener(dateClickListener);
        dateLayout.setEndIconOnClickListener(dateClickListener);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The fields are checked in the order class, name, date. The first one that is
                // empty or only whitespace shows its toast and stops the save, and the dialog
                // stays open.
                String exam_class = classDropdown.getEditableText().toString();
                String exam_name = examNameLayout.getEditText().getText().toString();
                String exam_date = dateLayout.getEditText().getText().toString();

                if (exam_class.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context,R.string.enter_class_name,R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                if (exam_name.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context,R.string.enter_exam_name,R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                if (exam_date.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context,R.string.enter_exam_date,R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }

                // The same identity drives both the existence check and the save, so equal name,
                // class and date count as the same exam.
                ExamId examId = new ExamId(exam_name,exam_class,exam_date);

                // This dialog closes at once while the overwrite alert stays up. The save and the
                // callback then come only from the alert's Yes button.
                if(hasSavedTemplate(examId)){
                    confirmOverwrite(examId);
                    dismiss();
                    return;
                }

                // If the save reports failure, no toast or callback follows, but the dialog still
                // closes.
                if(ExamDeleter.updateExamTemplate(context,examId,template,null)){
                    OmrEvaluatorUtils.showResToast(context,R.string.exam_saved,R.drawable.ic_tick_white, R.drawable.toast_blue);
                    callback.onAction(new ExamId(exam_name,exam_class,exam_date));
                }
                dismiss();
            }
        });

        findViewById(R.id.bt_cancelSaveDialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * Opens a date picker set to today and writes the chosen date into the date field as
     * yyyy-MM-dd. Field initialisers run before the constructor body, but context and dateLayout
     * are only read when a click happens. The field's tap and its end icon both use this listener.
     */
    public View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OmrEvaluatorUtils.hideKeyboard(context,view);
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            final Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // monthOfYear is zero-based, like Calendar's own field, so index 2 is
                    // formatted as 03.
                    calendar.set(year, monthOfYear, dayOfMonth);
                    String dateForButton = sdf.format(calendar.getTime());

                    dateLayout.getEditText().setText(dateForButton);
                }
            }, year, month, day);
            datePickerDialog.show();
        }
    };

    /**
     * Asks before replacing a template already saved under examId. Yes saves it and, on success,
     * toasts and passes examId to the callback. No only closes the alert, so the stored template
     * stays as it was.
     */
    private void confirmOverwrite(final ExamId examId){
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(context,R.style.Material_Alert_Dialog_1);
        alertDialogBuilder.setTitle(R.string.alert);
        alertDialogBuilder.setMessage(examId.getExamName()+" " +
                context.getResources().getString(R.string.msg_overwrite_exam));

        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(ExamDeleter.updateExamTemplate(context,examId,template,null)){
                    OmrEvaluatorUtils.showResToast(context,R.string.exam_saved,R.drawable.ic_tick_white, R.drawable.toast_blue);
                    callback.onAction(examId);
                }
                dialog.dismiss();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
    }


}
