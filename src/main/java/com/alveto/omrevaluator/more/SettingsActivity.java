/*
 * Settings screen for scanning options and account actions. The options are read from the private
 * preferences file "MyPref", shown in switches, radio buttons and a spinner, and written back only
 * when the save button is pressed. onCreate loads the values and binds the views, then wires the
 * listeners. Save and cancel both end in launchScanPaper. The deleteRequest field holds the
 * account's pending deletion, if there is one, and decides whether the delete row asks for
 * deletion or cancels it.
 */
package com.alveto.omrevaluator.more;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserAccountDeleteRequest;
import com.alveto.omrevaluator.templateui.createtemplate.TemplateHeadersActivity;
import com.alveto.omrevaluator.templateui.createtemplate.TemplateLabelsActivity;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.alveto.omrevaluator.templateui.scansheet.ScanPaperActivity;

import java.io.Serializable;

import unnamed.ActionCallback;
import unnamed.DialogHelper;
import unnamed.ProfileDialog;
import unnamed.DeleteAccountRequester;
import unnamed.ResultCallback;
import unnamed.DeleteAccountTask;
import unnamed.BaseActivity;
import unnamed.CancelAccountDeletionTask;
import unnamed.OmrEvaluatorUtils;

public class SettingsActivity extends BaseActivity {
    public ExamId examId;
    public SharedPreferences preferences;
    public boolean saveImages;
    public boolean scanSound;
    public boolean markWithPen;
    public boolean autoSaveScan;
    public boolean highResolution;
    public TextView resolutionInfoText;
    public SettingsActivity context = this;
    public RadioButton lowResolutionButton;
    public RadioButton highResolutionButton;
    public TextView deleteAccountText;
    public LinearLayout labelLayout;
    public LinearLayout headerLayout;
    public int autoSaveDelay;
    /**
     * Spinner position i stands for a delay of i + 2 seconds, so position 0 is 2 and position 8 is
     * 10. Loading subtracts 2 from the stored delay and saving adds 2 back.
     */
    public Integer[] delayOptions = {2, 3, 4, 5, 6, 7, 8, 9, 10};
    public Spinner autoSaveSpinner;
    public ArrayAdapter autoSaveAdapter;
    public SwitchCompat autoSaveSwitch,saveImagesSwitch,scanSoundSwitch;
    public RadioGroup resolutionGroup;
    public UserAccountDeleteRequest deleteRequest;
    public LinearLayout deleteAccountLayout;
    public LinearLayout editProfileLayout;
    public LinearLayout termsPrivacyLayout;

    /**
     * Defaults apply when a key is absent: images and sound on, low resolution, pen marking and
     * auto save off, delay 3.
     */
    private void loadSettings() {
        saveImages = preferences.getBoolean("save_images", true);
        scanSound = preferences.getBoolean("scan_sound", true);
        highResolution = preferences.getBoolean("scan_resolution_high",false);
        markWithPen = preferences.getBoolean("option_mark_with_pen", false);
        autoSaveScan = preferences.getBoolean("AUTO_SAVE_SCAN", false);
        autoSaveDelay = preferences.getInt("AUTO_SAVE_DELAY", 3);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
        Serializable o = getIntent().getSerializableExtra("EXAM_ID");
        // Any extra that is not an ExamId leaves examId null, and then launchScanPaper only closes
        // this screen.
        if (o != null && o instanceof ExamId) {
            examId = (ExamId) o;
        }
        // This must come before loadSettings, which reads every value from this preferences
        // object.
        preferences = getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        loadSettings();
        resolutionGroup = (RadioGroup) findViewById(R.id.radioGroup_resolution);
        resolutionInfoText=(TextView)findViewById(R.id.textView_resolutionInfo);
        saveImagesSwitch = (SwitchCompat) findViewById(R.id.checkBox_saveImages);
        scanSoundSwitch = (SwitchCompat) findViewById(R.id.checkBox_scanSound);
        autoSaveSwitch = (SwitchCompat) findViewById(R.id.checkBox_autoSave);
        lowResolutionButton = (RadioButton) findViewById(R.id.radioButton_low);
        highResolutionButton = (RadioButton) findViewById(R.id.radioButton_high);
        autoSaveSpinner = (Spinner) findViewById(R.id.spinner_autoSave);
        LinearLayout resolutionLayout=(LinearLayout)findViewById(R.id.layout_resolution);

        autoSaveAdapter = new ArrayAdapter(this, R.layout.spinner_item, delayOptions);
        autoSaveSpinner.setAdapter(autoSaveAdapter);
        // A stored delay of 3 selects position 1, which shows 3 in the list.
        autoSaveSpinner.setSelection(autoSaveDelay - 2);
        if (highResolution)
            highResolutionButton.setChecked(true);
        else
            lowResolutionButton.setChecked(true);
        // The resolution buttons are checked first, so the info text and the highResolution field
        // that this sets up match the restored choice.
        setupResolutionListener();
        saveImagesSwitch.setChecked(saveImages);
        scanSoundSwitch.setChecked(scanSound);
        // The listener keeps the spinner in step with the switch. It fires only when the checked
        // state actually changes, so the spinner is also set directly after restoring the switch.
        autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    autoSaveSpinner.setEnabled(true);
                } else {
                    autoSaveSpinner.setEnabled(false);
                }
            }
        });
        autoSaveSwitch.setChecked(autoSaveScan);
        autoSaveSpinner.setEnabled(autoSaveScan);

        
        headerLayout = (LinearLayout) findViewById(R.id.layout_header);
        labelLayout = (LinearLayout) findViewById(R.id.layout_label);
        deleteAccountLayout = (LinearLayout) findViewById(R.id.layout_delete_user_account);
        editProfileLayout = (LinearLayout) findViewById(R.id.layout_edit_profile);
        termsPrivacyLayout = (LinearLayout) findViewById(R.id.layout_terms_privacy_policy);
        deleteAccountText = (TextView) findViewById(R.id.tv_delete_user_account);
        
        setupSaveSettingsButton();
        setupHeaderClick();
        setupLabelClick();
        // This runs after deleteAccountText is bound because its callback may relabel that view.
        checkDeleteRequest();
        setupAccountClicks();
        setupTermsClick();

        // Cancel goes back without writing preferences, so changes made on this screen are
        // dropped.
        findViewById(R.id.button_cancelScanSettings_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchScanPaper();
            }
        });
    }

    /**
     * Fetches any pending deletion request for the account. deleteRequest is set only on success
     * with status 200 and a UserAccountDeleteRequest result. In every other case it stays null and
     * the label is left unchanged.
     */
    public final void checkDeleteRequest() {
        ResultCallback callback = (success, status, result) -> {
            if(success && status == 200 && result instanceof UserAccountDeleteRequest) {
                this.deleteRequest = (UserAccountDeleteRequest)result;
                updateDeleteAccountLabel();
            }
        };

        // The requester is not kept. Its result comes back only through the callback.
        new DeleteAccountRequester(context, callback);
    }

    /**
     * On success the pending request is cleared, so the next tap on the row asks for deletion
     * again. On failure deleteRequest is kept and a red error toast is shown.
     */
    public final void cancelAccountDeletion() {
        new CancelAccountDeletionTask(context, (success, status, result) -> {
            if(status == 200 && success) {
                deleteRequest = null;
                updateDeleteAccountLabel();
            } else {
                OmrEvaluatorUtils.showTextToast(context,
                        getString(R.string.msg_request_failed),
                        R.drawable.ic_error, R.drawable.toast_red);
            }
        });
    }

    /**
     * The screen finishes in both cases. The scan screen is only started, with the same exam id,
     * when one was passed in.
     */
    public final void launchScanPaper() {
        if (examId != null) {
            Intent intent = new Intent(context, ScanPaperActivity.class);
            intent.putExtra("EXAM_ID", examId);
            startActivity(intent);
        }
        context.finish();
    }

    public final void setupSaveSettingsButton() {
        findViewById(R.id.button_saveScanSettings_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each key is written in its own edit and committed synchronously before
                // launchScanPaper runs. Resolution comes from the highResolution field kept by
                // updateResolutionInfo, not from the buttons.
                preferences.edit().putBoolean("save_images", saveImagesSwitch.isChecked()).commit();
                preferences.edit().putBoolean("scan_sound", scanSoundSwitch.isChecked()).commit();
                preferences.edit().putBoolean("scan_resolution_high", highResolution).commit();
                preferences.edit().putBoolean("AUTO_SAVE_SCAN", autoSaveSwitch.isChecked()).commit();
                // Position 3, for example, is saved as a delay of 5.
                preferences.edit().putInt("AUTO_SAVE_DELAY", autoSaveSpinner.getSelectedItemPosition() + 2).commit();
                launchScanPaper();
            }
        });
    }

    public final void setupAccountClicks() {
        deleteAccountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no pending request the user is asked to confirm deletion. Otherwise the tap
                // cancels the pending deletion.
                if(deleteRequest == null) {
                    confirmDeleteAccount();
                } else {
                    cancelAccountDeletion();
                }
            }
        });

        editProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileDialog profileDialog = new ProfileDialog(context, true, new ActionCallback() {
                    @Override
                    public void onAction(Object selectedValue) {

                    }
                });
                profileDialog.show();
            }
        });
    }

    public final void setupHeaderClick() {
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, TemplateHeadersActivity.class);
                startActivity(i);
            }
        });
    }

    public final void setupLabelClick() {
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(context, TemplateLabelsActivity.class);
                startActivity(i);
            }
        });
    }

    // Terms and conditions click
    public final void setupTermsClick() {
        termsPrivacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, TermsAndPrivacyPolicyActivity.class);
                startActivity(i);
            }
        });
    }

    /**
     * Calls updateResolutionInfo once so the text matches the restored button. After that, every
     * change in the group updates it again.
     */
    public final void setupResolutionListener() {
        updateResolutionInfo();
        resolutionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                updateResolutionInfo();
            }
        });
    }

    /**
     * After loading, this is the only place highResolution changes. The save button stores the
     * value it leaves here.
     */
    public final void updateResolutionInfo() {
        if(highResolutionButton.isChecked()) {
            highResolution = true;
            resolutionInfoText.setText(R.string.msg_high_resolution_scan);
        } else {
            highResolution = false;
            resolutionInfoText.setText(R.string.msg_low_resolution_scan);
        }
    }

    /**
     * Shows the confirmation dialog. DeleteAccountTask starts only when the dialog invokes the
     * callback.
     */
    public final void confirmDeleteAccount() {
        ActionCallback callback = new ActionCallback() {
            @Override
            public void onAction(Object selectedValue) {
                new DeleteAccountTask(context, (success, status, result) -> {
                    // On success the returned request is stored, so the row label switches to the
                    // cancel text and the next tap cancels the deletion.
                    if(status == 200 && success && result instanceof UserAccountDeleteRequest) {
                        deleteRequest = (UserAccountDeleteRequest) result;
                        updateDeleteAccountLabel();
                    } else {
                        OmrEvaluatorUtils.showTextToast(context,
                                getString(R.string.msg_request_failed),
                                R.drawable.ic_error, R.drawable.toast_red);
                    }
                });
            }
        };
        DialogHelper.showDialog(context, callback, R.string.delete_account,
                R.string.msg_delete_account, R.string.delete, R.string.cancel, 0, R.drawable.icon_delete);
    }

    /**
     * Shows the cancel text while deleteRequest is set and the delete text when it is null.
     */
    public final void updateDeleteAccountLabel() {
        if(deleteRequest != null) {
            deleteAccountText.setText(getString(R.string.cancel_acc_deletion));
        } else {
            deleteAccountText.setText(getString(R.string.delete_account));
        }
    }
}
