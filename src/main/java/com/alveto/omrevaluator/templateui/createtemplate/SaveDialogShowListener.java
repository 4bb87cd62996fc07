/*
 * Wires the save dialog's positive button once the dialog is shown, when getButton can return it,
 * and hands the click listener the activity, the name field and the checked labels stored here.
 */
package com.alveto.omrevaluator.templateui.createtemplate;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.templateui.models.HeaderLabel;

import java.util.ArrayList;

public class SaveDialogShowListener implements DialogInterface.OnShowListener {

    public final CustomHeaderActivity activity;
    public final EditText text;
    public final ArrayList<HeaderLabel> list;

    public SaveDialogShowListener(CustomHeaderActivity activity, EditText text, ArrayList<HeaderLabel> list) {
        this.activity = activity;
        this.text = text;
        this.list = list;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        Button button = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
        // Replacing the button's listener drops the automatic dismiss, so the dialog closes only
        // after a successful save.
        button.setOnClickListener(new SaveDialogClickListener(this, dialogInterface));
    }
}
