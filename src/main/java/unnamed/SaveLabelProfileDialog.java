/*
 * Asks the user for a name and saves the given LabelProfile under it in the TemplateRepository,
 * calling the ActionCallback with the name on success. The constructor shows the name dialog at
 * once. An empty name or Constants.defaultName is rejected with a toast, an existing name leads to
 * a yes/no overwrite dialog, and any other name is saved directly. Both paths save through
 * saveLabelProfile, which replaces any stored entry of that name.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.LabelProfileJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class SaveLabelProfileDialog {
    public Context context;
    public ActionCallback listener;
    public LabelProfile profile;

    public SaveLabelProfileDialog(Context context, ActionCallback listener, LabelProfile profile) {
        this.context = context;
        this.listener = listener;
        this.profile = profile;
        showSaveDialog();
    }

    /**
     * A name counts as taken when the repository returns a stored model for it.
     */
    public final boolean nameExists(String name) {
        LabelProfileJsonModel labelProfileJsonModel = TemplateRepository.getInstance(context).getLabelProfileJsonModel(name);
        return labelProfileJsonModel != null;
    }

    public final boolean saveLabelProfile(String name){
        // Any entry under this name is deleted first, then saveOrUpdateLabelProfileJson stores the
        // new one; the profile's own name is changed to match.
        TemplateRepository.getInstance(context).deleteLabelProfileJson(name);
        profile.setLabelProfileName(name);
        LabelProfileJsonModel labelProfileJsonModel = new LabelProfileJsonModel(name,profile);
        boolean result = TemplateRepository.getInstance(context).saveOrUpdateLabelProfileJson(labelProfileJsonModel);
        if(result){
            return true;
        }
        return false;
    }

    public final void confirmOverwrite(final String name) {
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        // Yes saves and, on success, shows a toast and calls back; the dialog is dismissed whether
        // or not the save succeeded, while No only dismisses.
        dialog.setMessage(name + " " + context.getString(R.string.msg_already_exist_want_to_overwrite))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boolean result = saveLabelProfile(name);
                        if(result){
                            OmrEvaluatorUtils.showResToast(context, R.string.label_saved, R.drawable.ic_tick_white, R.drawable.toast_blue);
                            listener.onAction(name);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        dialog.show();
    }

    public final void showSaveDialog() {
        MaterialAlertDialogBuilder adb = new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the builder attaches the view to the dialog.
        View v = li.inflate(R.layout.dialog_save, null);
        adb.setView(v);
        adb.setTitle(R.string.save_labels_as);
        final EditText nameEdit = (EditText) v.findViewById(R.id.edittext_saveName);
        // Only a label is given here, so the button exists on the dialog; its click handler is set
        // in onShow.
        adb.setPositiveButton(R.string.save, null);
        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // The dialog is created rather than shown from the builder, so the show listener can be
        // attached first.
        final AlertDialog dialog = adb.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The positive button is wired here so an invalid name keeps the dialog open.
                Button buttonPos = ((AlertDialog) dialogInterface).getButton(AlertDialog.BUTTON_POSITIVE);
                buttonPos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String name = nameEdit.getText().toString();
                        boolean isValid = true;
                        // For example, an empty field or the default name shows the error toast
                        // and clears the field, leaving the dialog open.
                        if (name.isEmpty() || name.equals(Constants.defaultName)) {
                            isValid = false;
                        } else if (nameExists(name)) {
                            confirmOverwrite(name);
                            // The name dialog closes once the overwrite dialog is up; saving then
                            // depends on the Yes answer.
                            dialog.dismiss();
                            return;
                        }
                        if (isValid) {
                            boolean result = saveLabelProfile(name);
                            // If the repository reports failure, nothing is shown and the dialog
                            // stays open for another try.
                            if(result){
                                OmrEvaluatorUtils.showResToast(context, R.string.label_saved, R.drawable.ic_tick_white, R.drawable.toast_blue);
                                listener.onAction(name);
                                dialog.dismiss();
                            }

                        } else {
                            OmrEvaluatorUtils.showResToast(context, R.string.enter_valid_name, R.drawable.ic_error, R.drawable.toast_red);
                            nameEdit.setText("");
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
