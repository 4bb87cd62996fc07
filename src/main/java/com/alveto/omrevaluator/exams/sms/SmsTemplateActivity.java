/*
 * Edits the text of one SMS template. onCreate reads SMS_TEMPLATE_NAME and either loads one of
 * three built-in texts, hiding delete and clearing the name, or fetches a stored template's text
 * from SmsTemplateRepository. A list of placeholder tokens is shown beside the editor. Save hands
 * the text to SmsTemplateSaver, whose callback closes the screen. Leaving by back or toolbar
 * navigation compares the text with what was loaded and asks whether to save when they differ.
 */
package com.alveto.omrevaluator.exams.sms;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.SmsTemplateRepository;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import unnamed.ActionCallback;
import unnamed.DialogHelper;
import unnamed.SmsTemplateSaver;
import unnamed.Constants;
import unnamed.BaseActivity;
import unnamed.OmrEvaluatorUtils;
import unnamed.ViewFactory;

public class SmsTemplateActivity extends BaseActivity {

    private EditText smsEditText;
    private LinearLayout variableList;
    private SmsTemplateActivity self = this;
    private Button deleteButton;
    private String templateName;
    /**
     * Once set by a back or navigation check, this flag is never cleared, so later exits keep
     * asking to save even if the text was restored.
     */
    private boolean changed = false;
    private Button saveButton;

    /**
     * Text loaded in onCreate; the exit checks compare the editor against it to detect edits.
     */
    private String originalText;

    private void bindViews() {
        smsEditText = findViewById(R.id.editText_sms);
        variableList = findViewById(R.id.layout_variableList);
        deleteButton = findViewById(R.id.button_delete_smsTemplate);
        saveButton = findViewById(R.id.button_save_smsTemplate);
    }

    private void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSmsTemplate();
            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar_sms_template);
        setSupportActionBar(toolbar);
        // The listener reads originalText at click time, so setting it later in onCreate is still
        // in time.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same check as in onBackPressed.
                if (!originalText.equals(smsEditText.getText().toString())) {
                    changed = true;
                }

                if (changed) {
                    showSaveChangesDialog();
                } else {
                    finish();
                }
            }
        });
    }

    private void addVariableViews() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One params object with a 12 dp bottom margin is shared by every label.
        params.bottomMargin = OmrEvaluatorUtils.dpToPx(12, self);

        View name;

        // Each label pairs a token constant with a description of the value it stands for in the
        // template.
        name = ViewFactory.createLabel(self, Constants.ROLL_NO + " : Roll no", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.STUDENT_NAME + " : Student name", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.EXAM_NAME + " : Exam name", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.CLASS_NAME + " : Class name", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.EXAM_DATE + " : Exam date", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.GRADE + " : Grade", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.RANK + " : Rank", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.PERCENTAGE + " : Percentage", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.TOTAL_MARKS + " : Total marks", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.CORRECT_ANSWERS + " : Correct answers", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.INCORRECT_ANSWERS + " : Incorrect answers", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.UNATTEMPTED + " : Unattempted questions", 100);
        variableList.addView(name, params);

        // The n after the token marks where the subject number goes, matching the nth subject in
        // the description.
        name = ViewFactory.createLabel(self, Constants.MARKS_NTH_SUBJECT + "n : Marks in nth subject", 100);
        variableList.addView(name, params);

        name = ViewFactory.createLabel(self, Constants.PERCENTAGE_NTH_SUBJECT + "n : Percentage in nth subject", 100);
        variableList.addView(name, params);
    }

    private void setupDeleteButton() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the name as settled in onCreate; the button is hidden for built-in
                // templates, whose name is empty.
                deleteTemplate(templateName);
            }
        });
    }

    private void deleteTemplate(final String name) {
        // Run through DialogHelper for the confirmation; the screen closes only when the
        // repository reports that the delete succeeded, and otherwise stays open with no message.
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object resultData) {
                SmsTemplateRepository smsTemplateRepository = SmsTemplateRepository.getInstance(self);
                boolean status = smsTemplateRepository.deleteSmsTemplate(name);
                if (status) {
                    OmrEvaluatorUtils.showTextToast(self,
                            name + " " + self.getResources().getString(R.string.deleted),
                            R.drawable.ic_tick_white, R.drawable.toast_blue);
                    finish();
                }
            }
        };

        DialogHelper.showDialog(self, actionCallback, R.string.alert,
                getString(R.string.msg_are_you_want_to_delete) + " " + name + "?",
                R.string.yes, R.string.no, 0, R.drawable.icon_delete);
    }

    private void showSaveChangesDialog() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(self, R.style.Material_Alert_Dialog_1);
        builder.setMessage(R.string.msg_save_changes)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    // Yes saves; with blank text the save shows an error toast and the screen
                    // stays open.
                    public void onClick(DialogInterface dialog, int id) {
                        saveSmsTemplate();
                        dialog.dismiss();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    // No discards the edits and closes the screen.
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        self.finish();
                    }
                }).create();
        builder.show();
    }

    private void saveSmsTemplate() {
        ActionCallback actionCallback = new ActionCallback() {
            @Override
            public void onAction(Object resultData) {
                finish();
            }
        };

        // Whitespace-only text is rejected; the trim is only for this check, and the untrimmed
        // text is what gets saved.
        if (!smsEditText.getText().toString().trim().equals("")) {
            String name = templateName;
            // The saver is not kept; its callback finishes the activity. For a built-in template,
            // the name passed is empty.
            SmsTemplateSaver smsTemplateSaver = new SmsTemplateSaver(self, actionCallback, name, smsEditText.getText().toString());
        } else {
            OmrEvaluatorUtils.showResToast(self, R.string.enter_valid_sms_string, R.drawable.ic_error, R.drawable.toast_red);
        }
    }

    @Override
    public void onBackPressed() {

        // The full text is compared, so even a whitespace edit counts as a change.
        if (!originalText.equals(smsEditText.getText().toString())) {
            changed = true;
        }

        if (changed) {
            showSaveChangesDialog();
        } else {
            // Only an unchanged screen closes directly.
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_template);

        bindViews();
        setupToolbar();

        Intent intent = getIntent();
        // Three names select built-in texts by exact match; any other name, including null, is
        // looked up in the repository.
        templateName = intent.getStringExtra("SMS_TEMPLATE_NAME");

        if (templateName != null && templateName.equals(Constants.DEFAULT_TEMPLATE_NAME)) {
            deleteButton.setVisibility(View.GONE);
            originalText = Constants.DEFAULT_TEMPLATE_TEXT;
            // The name is cleared, so the title is empty and SmsTemplateSaver receives an empty
            // name.
            templateName = "";
        } else if (templateName != null && templateName.equals("Default Medium")) {
            deleteButton.setVisibility(View.GONE);
            originalText = Constants.MEDIUM_TEMPLATE_TEXT;
            templateName = "";
        } else if (templateName != null && templateName.equals("Default Subject Wise")) {
            deleteButton.setVisibility(View.GONE);
            originalText = Constants.SUBJECT_TEMPLATE_TEXT;
            templateName = "";
        } else {
            SmsTemplateRepository smsTemplateRepository = SmsTemplateRepository.getInstance(self);
            originalText = smsTemplateRepository.getSmsTemplate(templateName).getSmsString();
        }
        setTitle(templateName);
        smsEditText.setText(originalText);
        // Places the cursor at the end of the loaded text.
        smsEditText.setSelection(originalText.length());

        addVariableViews();
        setupDeleteButton();
        setupSaveButton();

    }
}
