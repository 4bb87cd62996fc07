/*
 * Lists the four built-in header profiles followed by every saved one in a single-choice dialog.
 * It preselects the entry whose name matches the current profile and passes the tapped profile to
 * the callback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.TemplateHeaderJsonDataModel;
import com.alveto.omrevaluator.database.repositories.TemplateRepository;
import com.alveto.omrevaluator.templateui.models.HeaderProfile;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * Picks the header profile of a sheet: the built-in ones (Default, Default Medium, Blank, None)
 * and then those saved in CustomHeaderActivity. The chosen HeaderProfile goes to the callback.
 * The dialog appears as soon as the object is constructed.
 */
public class HeaderProfileDialog {
    public Context context;
    public HeaderProfile headerProfile;
    public ActionCallback callback;

    public HeaderProfileDialog(Context context, HeaderProfile headerProfile, ActionCallback callback) {
        this.context = context;
        this.headerProfile = headerProfile;
        this.callback = callback;
        // The dialog opens from the constructor, so every field must be assigned before this call.
        showDialog();
    }

    public final void showDialog() {
        final ArrayList<HeaderProfile> profiles = new ArrayList<>();
        profiles.add(HeaderProfile.getDefaultHeaderprofile());
        profiles.add(HeaderProfile.getDefaultMediumHeaderprofile());
        profiles.add(HeaderProfile.getBlankHeaderprofile());
        profiles.add(HeaderProfile.getNoneHeaderprofile());
        for (TemplateHeaderJsonDataModel model : TemplateRepository.getInstance(context).getAllHeaderProfileJson()) {
            profiles.add(model.getHeaderProfile());
        }
        String[] names = new String[profiles.size()];
        // -1 leaves nothing selected when there is no current profile or no name matches. Matching
        // is by name and the loop keeps the last hit, so a saved profile with the same name as a
        // built-in one is the one marked.
        int checked = -1;
        for (int i = 0; i < names.length; i++) {
            names[i] = profiles.get(i).getHeaderProfileName();
            if (headerProfile != null && names[i].equals(headerProfile.getHeaderProfileName())) {
                checked = i;
            }
        }
        new MaterialAlertDialogBuilder(context, R.style.Material_Alert_Dialog_1)
                .setTitle(R.string.header_profile)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap both closes the dialog and reports the choice; there is no confirm
                        // button.
                        dialog.dismiss();
                        // which indexes profiles because names was filled in the same order.
                        callback.onAction(profiles.get(which));
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
