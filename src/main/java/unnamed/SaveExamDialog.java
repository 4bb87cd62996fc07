/*
 * Full-screen form that copies an existing exam's sheet template under a new class name, exam name
 * and date. On save, the fields are checked and an ExamId is built. If a template already exists
 * for that id, an overwrite confirmation is shown first. saveExamCopy deletes everything stored
 * under the target id (template, results and sheet images) before saving the renamed copy. The
 * callback receives the class name after a direct save and null after a confirmed overwrite.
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
import com.alveto.omrevaluator.database.TemplateDataJsonModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class SaveExamDialog extends FullScreenDialog {

    public Context context;
    /**
     * Repository class names followed by the add-new label as the last entry. Positions line up
     * with the adapter, so onItemClick can index into this list.
     */
    public ArrayList classNames;
    public ActionCallback callback;
    public AutoCompleteTextView classNameInput;
    public TextInputLayout classNameLayout;
    public TextInputLayout examDateLayout;
    /**
     * Source exam whose stored template is loaded and copied; the copy gets the new name.
     */
    public ExamId originalExam;

    public SaveExamDialog(Context context, ExamId exam, ActionCallback actionCallback) {
        super(context);
        this.context = context;
        this.callback = actionCallback;
        this.originalExam = exam;
    }

    /**
     * Needs classNameInput to be set, so it runs only after onCreate finds the views. It rebuilds
     * the whole list each time, so a newly added class appears and the add-new label stays last.
     */
    private void loadClassNames() {
        classNames = ClassRepository.getInstance(context).getAllClassNames();
        classNames.add(context.getString(R.string.add_new));
        ClassNameAdapter adapter = new ClassNameAdapter(context, classNames);
        classNameInput.setAdapter(adapter);
    }

    /**
     * Shared by a click on the date field and by its end icon.
     */
    public View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OmrEvaluatorUtils.hideKeyboard(context, view);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            // The picker opens on today's date. The same Calendar is then overwritten with the
            // picked date.
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                    // The picker's month is zero-based, as is Calendar's, so a month index of 2
                    // formats as "03" under yyyy-MM-dd.
                    calendar.set(y, m, d);
                    String strDate = dateFormat.format(calendar.getTime());
                    examDateLayout.getEditText().setText(strDate);
                }
            }, year, month, day);
            dialog.show();
        }
    };

    /**
     * An exam counts as existing when the repository returns template JSON for its id.
     */
    public final boolean checkTemplateExists(ExamId newExamId) {
        TemplateRepository templateRepository = TemplateRepository.getInstance(context);
        TemplateDataJsonModel templateJson = templateRepository.getTemplateJson(newExamId);
        return templateJson != null;
    }


    /**
     * Loads the original template, renames it, and builds a new model whose timestamp comes from
     * the new exam date. It then clears the target id and saves. The result is whatever the
     * repository save reports.
     */
    public final boolean saveExamCopy(ExamId newExamId, ExamId originalExamId) {
        TemplateRepository templateRepository = TemplateRepository.getInstance(context);
        // Load SheetTemplate2 to for original exam
        TemplateDataJsonModel orginalTemplateDataJson = TemplateRepository.getInstance(context).getTemplateJson(originalExamId);
        SheetTemplate2 sheetTemplate = orginalTemplateDataJson.getSheetTemplate();
        sheetTemplate.setName(newExamId.getExamName());
        String newlastModifiedTimeStamp = DateFormatter.format(context, newExamId.getExamDate());

        // Create new model data to be saved
        TemplateDataJsonModel newTemplateDataJson = new TemplateDataJsonModel(newExamId.getExamName(), newExamId.getClassName(), newExamId.getExamDate(), sheetTemplate, newlastModifiedTimeStamp, null);
        // Fetched before the deletion because its folder path is needed afterwards to remove the
        // sheet images.
        TemplateDataJsonModel existingTemplateJson = templateRepository.getTemplateJson(newExamId);
        // Delete existing exam data
        templateRepository.deleteTemplateJson(newExamId);
        ResultRepository.getInstance(context).deleteAllResultForExam(newExamId);
        // Images are only removed when an older template existed, since their folder path comes
        // from it.
        if (existingTemplateJson != null)
            ResultRepository.getInstance(context).deleteAllSheetImageForExam(newExamId, existingTemplateJson.getFolderPath());
        // Store new model data
        boolean isSaved = templateRepository.saveOrUpdateTemplateJson(newTemplateDataJson);
        if (isSaved) return true;

        return false;
    }

    public final void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_save_exam);
        toolbar.setTitle(R.string.copy_exam_format);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * The Yes button saves the copy, shows a toast and calls back with null, but only if the save
     * succeeds. Either button closes the alert.
     */
    public final void showOverwriteDialog(final ExamId examId) {
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        alertDialog.setMessage(examId.getExamName() + " " + context.getResources().getString(R.string.msg_overwrite_exam))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (saveExamCopy(examId, originalExam)) {
                            OmrEvaluatorUtils.showResToast(context, R.string.exam_saved, R.drawable.ic_tick_white, R.drawable.toast_blue);
                            callback.onAction(null);
                        }
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).create();
        alertDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.dialog_save_exam_template);


        setupToolbar();
        TextInputLayout examNameLayout = (TextInputLayout) findViewById(R.id.textField_exam_name);
        classNameLayout = (TextInputLayout) findViewById(R.id.textField_class_name);
        examDateLayout = (TextInputLayout) findViewById(R.id.textField_exam_date);
        // The class field's EditText is cast to AutoCompleteTextView, so the layout must use that
        // widget there.
        classNameInput = (AutoCompleteTextView) classNameLayout.getEditText();
        loadClassNames();

        classNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long l) {
                if (classNames.get(position).equals(context.getString(R.string.add_new))) {
                    // Clears the add-new label from the field so it is never read as a class name.
                    classNameInput.setText(null);
                    new SyncDialog(context, new ActionCallback() {
                        @Override
                        public void onAction(Object object) {
                            // Runs once a class has been added: reloads names and reopens the
                            // dropdown so the new entry can be picked.
                            OmrEvaluatorUtils.showResToast(context, R.string.new_class_added, R.drawable.ic_tick_white, R.drawable.toast_blue);
                            loadClassNames();
                            classNameInput.showDropDown();
                        }
                    });
                }
            }
        });

        examDateLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    OmrEvaluatorUtils.hideKeyboard(context, view);
                }
            }
        });
        // TYPE_NULL plus hiding the keyboard on focus leaves the date picker as the only way to
        // enter a date.
        examDateLayout.getEditText().setInputType(InputType.TYPE_NULL);
        examDateLayout.getEditText().setOnClickListener(dateClickListener);
        examDateLayout.setEndIconOnClickListener(dateClickListener);

        Button btSaveTemplate = (Button) findViewById(R.id.button_saveDialog);

        btSaveTemplate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String className = classNameInput.getEditableText().toString();
                String examName = examNameLayout.getEditText().getText().toString();
                String examDate = examDateLayout.getEditText().getText().toString();
                // Checks run in the order class, exam, date. The first blank one shows a toast and
                // returns, leaving the form open. Trimming only drives these checks; the untrimmed
                // text goes into the ExamId.
                if (className.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_class_name, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                if (examName.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_exam_name, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                if (examDate.trim().equals("")) {
                    OmrEvaluatorUtils.showResToast(context, R.string.enter_exam_date, R.drawable.ic_error, R.drawable.toast_red);
                    return;
                }
                final ExamId examId = new ExamId(examName, className, examDate);
                // When the exam exists, the alert is shown and this form still falls through to
                // dismiss. The copy then happens only if the user answers Yes. A failed direct
                // save returns early and keeps the form open.
                if (checkTemplateExists(examId))
                    showOverwriteDialog(examId);
                else if (saveExamCopy(examId, originalExam)) {
                    callback.onAction(className);
                } else return;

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
}
