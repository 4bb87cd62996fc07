/*
 * Shows a Material alert dialog as soon as an instance is built, with the given title and message
 * and three buttons. Upgrade reports "UPGRADE" and watch-video reports "WATCH_VIDEO" through the
 * callback. Cancel only closes the dialog, and no callback runs.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.alveto.omrevaluator.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

/**
 * Offers an upgrade or a rewarded video when a free limit is reached; the callback gets
 * "UPGRADE" or "WATCH_VIDEO". Shown from the constructor.
 */
public class UpgradeDialog {

    public UpgradeDialog(Context context, String title, String message, final ActionCallback callback) {
        // The callback is final and is used unchecked in both listeners, so it must not be null.
        // Each listener dismisses the dialog before the callback runs, so the caller can open new
        // UI without the dialog still on screen.
        new MaterialAlertDialogBuilder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onAction("UPGRADE");
                    }
                })
                .setNeutralButton(R.string.watch_video, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onAction("WATCH_VIDEO");
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
