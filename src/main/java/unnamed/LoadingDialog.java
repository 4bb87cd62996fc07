package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog with a message from a string resource, shown as soon as it is constructed. It
 * is not cancelable; updateMessage changes the text and shows it again if it was dismissed.
 */
public class LoadingDialog {
    public Context context;
    public ProgressDialog progressDialog;

    public LoadingDialog(Context context, int messageId) {
        this.context = context;
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(context.getString(messageId));
        progressDialog.show();
    }

    public void updateMessage(int messageId) {
        progressDialog.setMessage(context.getString(messageId));
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismiss() {
        progressDialog.dismiss();
    }
}
