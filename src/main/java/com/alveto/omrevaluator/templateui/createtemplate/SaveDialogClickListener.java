/*
 * Handles a press of the save dialog's positive button. It reads the typed name and, from the
 * activity, the title and instructions, each null unless its switch is on. A blank or reserved
 * name is rejected with a toast and the field is cleared, leaving the dialog open. Otherwise it
 * stores a new HeaderProfile, then closes the activity and the dialog only when the repository
 * save succeeds.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.content.DialogInterface;
import android.view.View;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.templateui.models.HeaderProfile;

import unnamed.Constants;
import unnamed.OmrEvaluatorUtils;

public class SaveDialogClickListener implements View.OnClickListener {
    public final SaveDialogShowListener showListener;
    public final DialogInterface dialog;

    public SaveDialogClickListener(SaveDialogShowListener showListener, DialogInterface dialog) {
        this.showListener = showListener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        String saveName = showListener.text.getText().toString();
        String title = null;
        String instruction = null;
        if (showListener.activity.titleSwitch.isChecked()) {
            title = showListener.activity.titleEdit.getText().toString();
        }
        if (showListener.activity.instructionsSwitch.isChecked()) {
            instruction = showListener.activity.instructionsEdit.getText().toString();
        }
        // Only the emptiness check trims; reserved names must match exactly, so the same name with
        // a trailing space passes.
        if (saveName.trim().isEmpty() || saveName.equals(Constants.CUSTOM_HEADER) || saveName.equals("None") || saveName.equals("Default Medium") || saveName.equals("Blank")) {
            OmrEvaluatorUtils.showResToast(showListener.activity.activity, R.string.enter_valid_name, R.drawable.ic_error, R.drawable.toast_red);
            showListener.text.setText("");
            return;
        }
        // When the save returns false, nothing happens and the dialog stays open for another try.
        if (showListener.activity.saveProfileToRepository(new HeaderProfile(saveName, showListener.list, title, instruction, 0))) {
            OmrEvaluatorUtils.showResToast(showListener.activity.activity, R.string.header_saved, R.drawable.ic_tick_white, R.drawable.toast_blue);
            showListener.activity.activity.finish();
            dialog.dismiss();
        }
    }
}
