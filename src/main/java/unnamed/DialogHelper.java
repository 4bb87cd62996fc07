/*
 * Builds and shows AlertDialogs through a chain of overloads that all end in the fullest
 * showDialog. Integer message ids are turned into text there, and the overloads that take a single
 * ActionCallback attach it to the positive button only. A button is added only when its label id
 * is non-zero, and each button listener dismisses the dialog before calling its callback.
 * showListDialog instead lists a string array and reports the tapped entry.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the app's alert dialogs. A resource id of 0 leaves that part (title, button, icon) out.
 * A button's callback, when given, is called with null after the dialog closes.
 */
public class DialogHelper {

    public interface ListItemCallback {
        void onItemSelected(int index, String item);
    }

    public static AlertDialog showDialog(Context context, ActionCallback callback, int title, int message, int positive, int negative, int neutral, int icon) {
        // message must be a real string id here, since getString resolves it before the String
        // overload runs.
        return showDialog(context, callback, title, context.getString(message), positive, negative, neutral, icon);
    }

    public static AlertDialog showDialog(Context context, ActionCallback callback, int title, String message, int positive, int negative, int neutral, int icon) {
        // The negative and neutral buttons get null callbacks, so those buttons only close the
        // dialog.
        return showDialog(context, title, message, positive, negative, neutral, icon, callback, null, null);
    }

    public static AlertDialog showDialog(Context context, int title, int message, int positive, int negative, int neutral, int icon, ActionCallback positiveCallback, ActionCallback negativeCallback, ActionCallback neutralCallback) {
        // Same path as the String form below, after the message id is resolved with getString.
        return showDialog(context, title, context.getString(message), positive, negative, neutral, icon, positiveCallback, negativeCallback, neutralCallback);
    }

    public static AlertDialog showDialog(Context context, int title, String message, int positive, int negative, int neutral, int icon, ActionCallback positiveCallback, ActionCallback negativeCallback, ActionCallback neutralCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (title != 0) {
            builder.setTitle(title);
        }
        if (icon != 0) {
            builder.setIcon(icon);
        }
        if (positive != 0) {
            builder.setPositiveButton(positive, listener(positiveCallback));
        }
        if (negative != 0) {
            builder.setNegativeButton(negative, listener(negativeCallback));
        }
        if (neutral != 0) {
            builder.setNeutralButton(neutral, listener(neutralCallback));
        }
        // show() both creates and displays the dialog; the returned AlertDialog lets the caller
        // dismiss it later.
        return builder.show();
    }

    /**
     * A list of the entries of a string array; the chosen index and text go to the callback.
     */
    public static AlertDialog showListDialog(Context context, int title, int message, int arrayId, ListItemCallback callback) {
        final String[] items = context.getResources().getStringArray(arrayId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != 0) {
            // The message id is folded into the title. With both ids the title is title, newline,
            // message. With title 0 the message alone becomes the title. With both 0 there is no
            // title.
            builder.setTitle(message != 0 ? context.getString(title) + "\n" + context.getString(message) : context.getString(title));
        } else if (message != 0) {
            builder.setTitle(message);
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    // which is the tapped row's index in items, so the same array supplies the
                    // text passed along with it.
                    callback.onItemSelected(which, items[which]);
                }
            }
        });
        return builder.show();
    }

    private static DialogInterface.OnClickListener listener(final ActionCallback callback) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Dismissing first means the callback runs after the dialog has started closing,
                // so it can open another dialog.
                dialog.dismiss();
                if (callback != null) {
                    callback.onAction(null);
                }
            }
        };
    }
}
