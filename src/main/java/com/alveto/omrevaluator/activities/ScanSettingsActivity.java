/*
 * Scan settings screen that shows and stores the scanner options kept in the "MyPref" shared
 * preferences, and also lets the user request or cancel account deletion. onCreate reads an
 * optional exam id, restores every control in loadSettings and then wires the listeners.
 * loadSettings must run first because it looks up the views the bind methods use. Saving and
 * cancelling both leave through openScanPaper. The deletion button switches between requesting and
 * cancelling according to deleteRequest, which the status, delete and cancel callbacks set and
 * clear.
 */
package com.alveto.omrevaluator.activities;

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
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.alveto.omrevaluator.Clients.UserProfileClients.models.UserAccountDeleteRequest;
import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.adapters.DataModels.ExamId;

import java.io.Serializable;

import unnamed.AccountDeletionStatusTask;
import unnamed.AppUtils;
import unnamed.AsyncResultCallback;
import unnamed.CancelDeletionTask;
import unnamed.ConfirmCallback;
import unnamed.DeleteAccountTask;

public class ScanSettingsActivity extends AppCompatActivity {


    public SharedPreferences prefs;
    public int autoSaveDelay;
    public Switch scanSoundSwitch, saveImagesSwitch, autoSaveSwitch;
    public RadioButton highRadio, lowRadio;
    public RadioButton penRadio, pencilRadio;
    public TextView resolutionInfo;
    public RadioGroup resolutionGroup;
    public Spinner autoSaveSpinner;
    /**
     * Position p in this list holds delay p + 2, and loadSettings and saveSettings rely on that
     * when converting between position and delay.
     */
    public Integer[] autoSaveDelays = {2, 3, 4, 5, 6, 7, 8, 9, 10};
    public ArrayAdapter<Integer> delayAdapter;
    public ExamId examId;
    /**
     * These hold the values read from preferences. highResolution is also rewritten by
     * updateResolutionInfo and is the value that saving stores.
     */
    public boolean saveImages, scanSound, highResolution, markWithPen,autoSave;
    public ScanSettingsActivity activity = this;
    public LinearLayout headerLayout, labelLayout;
    public TextView deleteAccountButton;
    /**
     * Pending deletion request. Null means none is known, so the button offers deletion rather
     * than cancellation.
     */
    public UserAccountDeleteRequest deleteRequest;

    /**
     * Builds a CancelDeletionTask whose callback clears deleteRequest and relabels the button only
     * on success with code 200. Any other outcome keeps the pending request and shows a failure
     * toast.
     */
    public final void sendCancelDeletionRequest() {
        CancelDeletionTask task = new CancelDeletionTask(activity, new AsyncResultCallback() {
            @Override
            public void onResult(boolean status, int resultCode, Object o) {
                if(status && resultCode == 200){
                    deleteRequest = null;
                    refreshDeleteButton();
                }else {
                    AppUtils.showToast(activity,getString(R.string.msg_request_failed),R.drawable.ic_error,R.drawable.toast_red);
                }
            }
        });

    }

    /**
     * Finishes this screen in every case. It first opens ScanPaperActivity with the same exam id
     * when one was received, so without an exam id it just closes.
     */
    public final void openScanPaper() {
        if (examId != null) {
            Intent intent = new Intent(activity, ScanPaperActivity.class);
            intent.putExtra("EXAM_ID", examId);
            startActivity(intent);
        }
        activity.finish();
    }

    /**
     * Restores saved values with these defaults: images and sound on, low resolution, pencil
     * marking, auto-save off, delay 3. It also looks up every view that the bind methods later
     * use.
     */
    public final void loadSettings() {
        saveImages = prefs.getBoolean("save_images", true);
        scanSound = prefs.getBoolean("scan_sound", true);
        highResolution = prefs.getBoolean("scan_resolution_high", false);
        markWithPen = prefs.getBoolean("option_mark_with_pen", false);
        autoSave = prefs.getBoolean("AUTO_SAVE_SCAN", false);
        autoSaveDelay = prefs.getInt("AUTO_SAVE_DELAY",3);

        resolutionGroup = (RadioGroup) findViewById(R.id.radioGroup_resolution);
        resolutionInfo = (TextView) findViewById(R.id.textView_resolutionInfo);
        saveImagesSwitch = (Switch) findViewById(R.id.checkBox_saveImages);
        scanSoundSwitch = (Switch) findViewById(R.id.checkBox_scanSound);
        autoSaveSwitch = (Switch) findViewById(R.id.checkBox_autoSave);
        penRadio = (RadioButton) findViewById(R.id.radioButton_pen);
        pencilRadio = (RadioButton) findViewById(R.id.radioButton_pencil);
        lowRadio = (RadioButton) findViewById(R.id.radioButton_low);
        highRadio = (RadioButton) findViewById(R.id.radioButton_high);
        autoSaveSpinner = (Spinner) findViewById(R.id.spinner_autoSave);
        LinearLayout highRsLayout = (LinearLayout) findViewById(R.id.layout_resolution);
        delayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, autoSaveDelays);
        autoSaveSpinner.setAdapter(delayAdapter);
        // The spinner index is the delay minus 2 because autoSaveDelays starts at 2, so the
        // default 3 selects position 1. The mapping holds for stored delays 2 to 10.
        autoSaveSpinner.setSelection(autoSaveDelay-2);

        if (highResolution)
            highRadio.setChecked(true);
        else
            lowRadio.setChecked(true);

        // Both radios are set explicitly so that exactly one marking mode shows as checked.
        penRadio.setChecked(markWithPen);
        pencilRadio.setChecked(!markWithPen);
        saveImagesSwitch.setChecked(saveImages);
        scanSoundSwitch.setChecked(scanSound);
        // The listener keeps the spinner in step with the switch. It fires only when the checked
        // state actually changes, so the spinner is also set directly after restoring the switch.
        autoSaveSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                autoSaveSpinner.setEnabled(isChecked);
            }
        });
        autoSaveSwitch.setChecked(autoSave);
        autoSaveSpinner.setEnabled(autoSave);

        headerLayout = findViewById(R.id.layout_header);
        labelLayout = findViewById(R.id.layout_label);
        deleteAccountButton = findViewById(R.id.bt_delete_user_account);

    }

    /**
     * This only attaches the save button listener. On click each value is committed separately,
     * and the screen then leaves through openScanPaper.
     */
    public final void saveSettings() {
        findViewById(R.id.button_saveScanSettings_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prefs.edit().putBoolean("save_images", saveImagesSwitch.isChecked()).commit();
                prefs.edit().putBoolean("scan_sound", scanSoundSwitch.isChecked()).commit();
                // Resolution is taken from the field that updateResolutionInfo keeps in step with
                // the radio group, not read from the radio itself.
                prefs.edit().putBoolean("scan_resolution_high", highResolution).commit();
                prefs.edit().putBoolean("option_mark_with_pen", penRadio.isChecked()).commit();
                prefs.edit().putBoolean("AUTO_SAVE_SCAN", autoSaveSwitch.isChecked()).commit();
                // Converts the spinner position back to a delay, the inverse of the selection in
                // loadSettings: position 1 saves 3.
                prefs.edit().putInt("AUTO_SAVE_DELAY",autoSaveSpinner.getSelectedItemPosition()+2).commit();
                openScanPaper();
            }
        });
    }

    public final void bindDeleteButton() {
        deleteAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click asks to confirm a new deletion, or cancels the pending request if there
                // is one.
                if (deleteRequest == null) {
                    confirmDeleteAccount();
                } else {
                    sendCancelDeletionRequest();
                }
            }
        });

    }

    public final void bindHeaderClick() {
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TemplateHeadersActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void bindLabelClick() {
        labelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, TemplateLabelsActivity.class);
                startActivity(intent);
            }
        });
    }

    public final void bindResolutionGroup() {
        // Runs once before listening so the info text and highResolution match the radio restored
        // by loadSettings.
        updateResolutionInfo();
        resolutionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                updateResolutionInfo();
            }
        });
    }

    public final void updateResolutionInfo() {
        if (highRadio.isChecked()) {
            highResolution = true;
            resolutionInfo.setText(R.string.high_resolution_info);
        } else {
            highResolution = false;
            resolutionInfo.setText(R.string.low_resolution_info);
        }
    }

    /**
     * Shows a confirm dialog, and a DeleteAccountTask is built only on confirm. Its callback
     * stores the returned request and relabels the button when the result succeeds with 200 and
     * carries a UserAccountDeleteRequest; otherwise a failure toast appears.
     */
    public final void confirmDeleteAccount() {
        ConfirmCallback confirmCallback = new ConfirmCallback() {
            @Override
            public void onConfirm(Object o) {
                DeleteAccountTask task = new DeleteAccountTask(activity, new AsyncResultCallback() {
                    @Override
                    public void onResult(boolean b, int resultCode, Object o) {
                        if (b && resultCode == 200 && o instanceof UserAccountDeleteRequest) {
                            deleteRequest = (UserAccountDeleteRequest) o;
                            refreshDeleteButton();
                        } else {
                            AppUtils.showToast(activity, getString(R.string.msg_request_failed), R.drawable.ic_error, R.drawable.toast_red);
                        }
                    }
                });
            }
        };
        AppUtils.showConfirmDialog(activity, confirmCallback, R.string.delete_account, R.string.msg_delete_account, R.string.btn_delete, R.string.btn_cancel, false);
    }

    public final void refreshDeleteButton() {
        // The label follows deleteRequest: cancel while a request is pending, delete otherwise.
        if (deleteRequest != null) {
            deleteAccountButton.setText(getString(R.string.cancel_acc_deletion));
        } else {
            deleteAccountButton.setText(getString(R.string.delete_account));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_settings);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.u(true);
            actionBar.r(true);
        }

        // The exam id extra is optional. If it is missing or of another type, examId stays null,
        // so leaving opens no scanner.
        Serializable classObject = getIntent().getSerializableExtra("EXAM_ID");

        if (classObject != null && classObject instanceof ExamId)
            examId = (ExamId) classObject;
        prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
        // Order matters here: loadSettings finds the views that the following bind calls
        // dereference.
        loadSettings();
        bindResolutionGroup();
        saveSettings();
        bindHeaderClick();
        bindLabelClick();
        // The status task is started before the delete button is bound, and its callback may set
        // deleteRequest and relabel the button later.
        fetchAccountDeletionStatus();
        bindDeleteButton();
        findViewById(R.id.button_cancelScanSettings_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScanPaper();
            }
        });

    }

    /**
     * Builds an AccountDeletionStatusTask whose callback records a pending request and relabels
     * the button only on success with 200 and a UserAccountDeleteRequest payload. Any other
     * outcome leaves the default label and shows no message.
     */
    public final void fetchAccountDeletionStatus() {
        AsyncResultCallback resultCallback = new AsyncResultCallback() {
            @Override
            public void onResult(boolean b, int i, Object o) {
                if (b && i == 200 && o instanceof UserAccountDeleteRequest) {
                    deleteRequest = (UserAccountDeleteRequest) o;
                    refreshDeleteButton();
                }
            }
        };
        AccountDeletionStatusTask task = new AccountDeletionStatusTask(activity, resultCallback);

    }
}
