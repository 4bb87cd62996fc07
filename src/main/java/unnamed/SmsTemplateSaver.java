package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.SmsTemplateDataModel;
import com.alveto.omrevaluator.database.repositories.SmsTemplateRepository;

/**
 * Saves an SMS template's text: asks for the template's name (filled with the current name, empty
 * for a new template or one made from a built-in text), then stores it in SmsTemplateRepository,
 * replacing the template of that name if there is one. The saved template reaches the callback;
 * an empty name or a failed save shows a message and leaves the dialog's caller as it was.
 */
public class SmsTemplateSaver {
    private final Context context;
    private final ActionCallback callback;
    private final String smsString;
    public AlertDialog dialog;

    public SmsTemplateSaver(Context context, ActionCallback callback, String templateName, String smsString) {
        this.context = context;
        this.callback = callback;
        this.smsString = smsString;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_save_sms_template, null);
        final EditText nameInput = view.findViewById(R.id.editText_smsTemplateName);
        nameInput.setText(templateName == null ? "" : templateName);
        dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.save_sms_template)
                .setView(view)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        save(nameInput.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
    }

    public final void save(String name) {
        if (name.equals("")) {
            OmrEvaluatorUtils.showResToast(context, R.string.msg_enter_template_name, R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        SmsTemplateRepository repository = SmsTemplateRepository.getInstance(context);
        SmsTemplateDataModel template = new SmsTemplateDataModel(name, smsString);
        SmsTemplateDataModel existing = repository.getSmsTemplate(name);
        if (existing != null) {
            template.setId(existing.getId());
        }
        if (repository.saveOrUpdateSmsTemplate(template)) {
            OmrEvaluatorUtils.showTextToast(context, name + " " + context.getString(R.string.saved), R.drawable.ic_tick_white, R.drawable.toast_blue);
            callback.onAction(template);
        } else {
            OmrEvaluatorUtils.showResToast(context, R.string.msg_request_failed, R.drawable.ic_error, R.drawable.toast_red);
        }
    }
}
