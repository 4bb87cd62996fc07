package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Shows a scanning problem (the given help layout) with a button to contact support, which runs
 * the callback, and one to close. Shown from the constructor.
 */
public class ErrorDialogHelper {
    private final AlertDialog dialog;

    public ErrorDialogHelper(Context context, final ActionCallback contactAction, int layoutRes) {
        dialog = new MaterialAlertDialogBuilder(context)
                .setView(LayoutInflater.from(context).inflate(layoutRes, null))
                .setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        contactAction.onAction(null);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }
}
