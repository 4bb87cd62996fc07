/*
 * Asks for a class name and stores it through ClassRepository. The positive button is given its
 * own click handler after the dialog is shown, so a blank name shows an error on the field and the
 * dialog stays open; a valid name is saved, the dialog closes and the callback gets the name.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.ClassDataModel;
import com.alveto.omrevaluator.database.repositories.ClassRepository;

/**
 * Asks for a new class name and saves the class (not yet synced). Construction shows the dialog;
 * the callback gets the saved name. A blank name keeps the dialog open.
 */
public class SyncDialog {

    public Context context;
    public ActionCallback callback;
    public AlertDialog dialog;

    public SyncDialog(Context context, ActionCallback callback) {
        this.context = context;
        this.callback = callback;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_add_class, null);
        final EditText classNameInput = view.findViewById(R.id.editText_class_name);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.add_class)
                .setView(view)
                .setPositiveButton(R.string.add, null)
                .setNegativeButton(R.string.cancel, null)
                .create();
        // The dialog's buttons exist only once it is shown, so the override is set from the show
        // listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String className = classNameInput.getText().toString().trim();
                        // Trimmed first, so a name of only spaces counts as empty.
                        if (className.length() == 0) {
                            classNameInput.setError(context.getString(R.string.enter_class_name));
                            return;
                        }
                        // Saved with null and false as the other ClassDataModel arguments; the
                        // save's result is not checked, and the callback runs either way.
                        ClassRepository.getInstance(context).saveOrUpdateClass(new ClassDataModel(className, null, false));
                        // Dismissed before the callback so the callback sees the dialog already
                        // closed.
                        dialog.dismiss();
                        if (SyncDialog.this.callback != null) {
                            SyncDialog.this.callback.onAction(className);
                        }
                    }
                });
            }
        });
        dialog.show();
    }
}
