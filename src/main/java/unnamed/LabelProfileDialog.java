/*
 * Lists the label profiles available for an exam in a single-choice dialog and passes the tapped
 * one to the callback. showDialog, called from the constructor, puts a LabelProfile built from the
 * context first and the profiles saved in TemplateRepository after it. It pre-checks the entry
 * whose name matches the current profile, and the dialog closes on the first tap.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.LabelProfileJsonModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.LabelProfile;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Picks the label profile of an exam: the default labels, then those saved in LabelsActivity.
 * The chosen LabelProfile goes to the callback. The dialog appears as soon as the object is
 * constructed.
 */
public class LabelProfileDialog {
    public Context context;
    public LabelProfile labelProfile;
    public ActionCallback callback;

    public LabelProfileDialog(Context context, LabelProfile labelProfile, ActionCallback callback) {
        this.context = context;
        this.labelProfile = labelProfile;
        this.callback = callback;
        showDialog();
    }

    public final void showDialog() {
        final ArrayList<LabelProfile> profiles = new ArrayList<>();
        profiles.add(new LabelProfile(context));
        for (LabelProfileJsonModel model : TemplateRepository.getInstance(context).getAllLabelProfileJson()) {
            profiles.add(model.getLabelProfile());
        }
        String[] names = new String[profiles.size()];
        // With -1 no entry is checked: this happens when labelProfile is null or its name matches
        // no entry. If several names match, the last one wins.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = profiles.get(i).getLabelProfileName();
            if (labelProfile != null && names[i].equals(labelProfile.getLabelProfileName())) {
                checked = i;
            }
        }
        new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1)
                .setTitle(R.string.label_profile)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which indexes names, and names was filled from profiles in the same
                        // order, so the index picks the matching profile.
                        callback.onAction(profiles.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
