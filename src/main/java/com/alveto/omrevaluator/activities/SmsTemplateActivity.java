/*
 * Lets the user view and edit one SMS template, then save or delete it. onCreate reads the
 * template name from the launching intent. It loads the text from one of three built-in messages
 * or from SmsTemplateRepository, and it lists the placeholder tokens the message may contain.
 * Saving goes through SmsTemplateSaveDialog and deleting through a confirmation dialog; each
 * closes the activity when its callback confirms. Leaving with edited text first asks whether to
 * save.
 */
package com.alveto.omrevaluator.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.DataBaseUtil.Repositories.SmsTemplateRepository;
import com.alveto.omrevaluator.R;

import unnamed.AppUtils;
import unnamed.ConfirmCallback;
import unnamed.MarkTypeTokens;
import unnamed.SmsTemplateSaveDialog;

public class SmsTemplateActivity extends AppCompatActivity  {

    public EditText smsEditText;
    public LinearLayout variableListLayout;
    public String templateName;
    /**
     * Reference to this activity, used as the Context inside anonymous listeners and the static
     * helpers, where plain this would refer to the listener object.
     */
    public SmsTemplateActivity self = this;
    public Button deleteButton;
    public Button saveButton;
    /**
     * Set to true by onBackPressed when the text differs from originalText and never reset. After
     * the first edit is detected, every later back press asks to save.
     */
    public boolean changed = false;
    /**
     * Text loaded in onCreate; onBackPressed compares it with the edit box to detect unsaved
     * edits.
     */
    public String originalText;

    @Override
    public void onBackPressed() {
        // Because the text is compared rather than keystrokes tracked, an edit typed and then
        // undone back to the original text counts as unchanged.
        if(!originalText.equals(smsEditText.getText().toString())){
            changed = true;
        }
        if(changed){
            showSaveChangesDialog();
        }
        else
            super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_template);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        bindViews();

        Intent intent = getIntent();
        // Three fixed names map to built-in messages, and any other name is looked up in the
        // repository.
        templateName = intent.getStringExtra("SMS_TEMPLATE_NAME");
        // A built-in template cannot be deleted, so the delete button is hidden. templateName is
        // cleared, so the title is blank and the save dialog receives an empty name rather than
        // the built-in one.
        if(templateName!= null && templateName.equals(MarkTypeTokens.DEFAULT_TEMPLATE_NAME)){
            originalText = MarkTypeTokens.DEFAULT_GENERAL_SMS;
            deleteButton.setVisibility(View.GONE);
            templateName = "";
        }else if(templateName!= null && templateName.equals("Default Medium")){
            originalText = MarkTypeTokens.DEFAULT_MEDIUM_SMS;
            deleteButton.setVisibility(View.GONE);
            templateName = "";
        }else if(templateName!= null && templateName.equals("Default Subject Wise")){
            originalText = MarkTypeTokens.DEFAULT_SUBJECT_WISE_SMS;
            deleteButton.setVisibility(View.GONE);
            templateName = "";
        }   else{
            // The name is expected to match a stored template, since getSmsString is called
            // directly on the lookup result.
            originalText = SmsTemplateRepository.getInstance(self).getSmsTemplate(templateName).getSmsString();
        }

        setTitle(templateName);
        smsEditText.setText(originalText);
        // Puts the cursor at the end of the loaded text.
        smsEditText.setSelection(originalText.length());

        addVariableViews();

        setDeleteListener();

        setSaveListener();

    }


    /**
     * Fills the help list with one row per placeholder token and its meaning. A single
     * LayoutParams with a 1dp bottom margin is shared by all rows, so each white row is separated
     * from the next by a thin gap. The last two tokens take a subject number written after them,
     * shown here as n.
     */
    public final void addVariableViews() {
        LinearLayout.LayoutParams linearParams;
        linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearParams.bottomMargin = AppUtils.dpToPx(1,self);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.ROLL_NO + " : Roll no"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.STUDENT_NAME + " : Student name"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.EXAM_NAME + " : Exam name"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.CLASS_NAME + " : Class name"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.EXAM_DATE + " : Exam date"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.GRADE + " : Grade"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.RANK + " : Rank"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.PERCENTAGE + " : Percentage"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.TOTAL_MARKS + " : Total marks"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.CORRECT_ANSWERS + " : Correct answers"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.INCORRECT_ANSWERS + " : Incorrect answers"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.UNATTEMPTED + " : Unattempted questions"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.SUBJECT_MARKS + "n : Marks in nth subject"),linearParams);
        variableListLayout.addView(createVariableView(self,MarkTypeTokens.SUBJECT_PERCENTAGE + "n : Percentage in nth subject"),linearParams);

    }

    /**
     * Builds one help row: 16sp text on a white background with 10dp padding on every side.
     */
    public final TextView createVariableView(Context context, String variableString) {
        TextView variableView = new TextView(context);
        variableView.setText(variableString);
        variableView.setTextSize(16);
        variableView.setBackgroundColor(self.getResources().getColor(R.color.colorWhite));
        int padding = AppUtils.dpToPx(10, self);
        variableView.setPadding(padding,padding,padding,padding);
        return variableView;
    }

    public final void bindViews() {
        smsEditText =  (EditText) findViewById(R.id.editText_sms);
        variableListLayout = (LinearLayout) findViewById(R.id.layout_variableList);
        deleteButton = (Button) findViewById(R.id.button_delete_smsTemplate);
        saveButton = (Button) findViewById(R.id.button_save_smsTemplate);
    }

    public final void setDeleteListener() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteTemplate(templateName);
            }
        });
    }

    public final void setSaveListener() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               saveTemplate();
            }
        });
    }

    /**
     * Asks for confirmation first. Only when the user confirms and the repository reports success
     * does it show a toast naming the template and close the activity; a failed delete leaves the
     * screen open with no message.
     */
    public final void deleteTemplate(String name){
        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object entity) {
                boolean status = SmsTemplateRepository.getInstance(self).deleteSmsTemplate(name);
                if(status){
                    AppUtils.showToastText(self,name + " " +self.getResources().getString(R.string.toast_deleted), R.drawable.ic_tick_white, R.drawable.toast_blue);
                    finish();
                }
            }
        };

        AppUtils.showConfirmDialog(self, callback,R.string.title_alert,getString(R.string.are_you_want_to_delete) + " " + name + "?",R.string.btn_yes,R.string.btn_no, true);
    }

    /**
     * Rejects a message that is empty or only whitespace with an error toast. Otherwise it passes
     * the current name and the full, untrimmed text to SmsTemplateSaveDialog, whose confirm
     * callback closes the activity.
     */
    public final void saveTemplate() {

        ConfirmCallback callback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object entity) {
                finish();
            }
        };

        if(smsEditText.getText().toString().trim().equals("")){
            AppUtils.showToast(self, R.string.toast_enter_valid_sms_string, R.drawable.ic_error, R.drawable.toast_red);
        }else{
            SmsTemplateSaveDialog dialog = new SmsTemplateSaveDialog(self, callback,templateName,smsEditText.getText().toString());
            dialog.show();
        }
    }

    /**
     * Shown from onBackPressed. Yes runs the normal save path, which can still stop on an empty
     * message and leave the activity open; No closes without saving.
     */
    public final void showSaveChangesDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(self, R.style.DialogAlert);
        builder.setMessage(R.string.msg_save_changes)
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        callSave(self);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener(){

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        self.finish();
                    }
                });
        // Create the AlertDialog object and show it
        final AlertDialog alert = builder.create();
        alert.show();

    }



    /**
     * The toolbar's up arrow closes the screen directly, without the unsaved-changes check that
     * onBackPressed performs.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Static entry points that forward to the instance save and delete methods.
     */
    public static void callSave(SmsTemplateActivity activity) {
        activity.saveTemplate();
    }
    public static void callDelete(SmsTemplateActivity activity, String templateName) {
        activity.deleteTemplate(templateName);
    }
}
