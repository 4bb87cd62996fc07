/*
 * Prepares and confirms an SMS send run. The constructor turns each list entry that has a phone
 * number into an SmsMessage and adds up their credits. show presents the counts and calls send
 * when the user presses Send. send checks the run, writes the messages to tempsms.json, resets the
 * exam's SMS counters in preferences, then starts SmsPublishService with the exam id and summary
 * flag. Cancel only closes the dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.exams.sms.SmsListDataModel;
import com.alveto.omrevaluator.exams.sms.SmsMessage;
import com.alveto.omrevaluator.exams.sms.SmsPublishService;
import com.alveto.omrevaluator.templateui.models.ExamId;
import com.google.gson.Gson;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Confirms sending the listed messages: shows how many messages go out (those with a phone number),
 * the credits they take and the credit available. More credits than available: the send is
 * refused. Otherwise the messages are written to tempsms.json, the exam's SMS progress is reset and
 * SmsPublishService starts; the callback then gets true.
 */
public class SmsConfirmDialog {
    private final Context context;
    private final ExamId examId;
    private final ActionCallback callback;
    /**
     * Only entries with a non-blank phone number are kept, in list order.
     */
    private final ArrayList<SmsMessage> messages = new ArrayList<>();
    private final int credit;
    /**
     * This is the sum of getCredits over the kept messages.
     */
    private int creditsNeeded = 0;

    public SmsConfirmDialog(Context context, ExamId examId, ActionCallback callback, ArrayList smsList, int credit, int templateId) {
        this.context = context;
        this.examId = examId;
        this.callback = callback;
        this.credit = credit;
        // The raw list is cast unchecked, so any element that is not an SmsListDataModel throws
        // ClassCastException here.
        for (SmsListDataModel smsListDataModel : (ArrayList<SmsListDataModel>) smsList) {
            // Null, empty and whitespace-only numbers are skipped and cost no credit.
            if (smsListDataModel.getPhoneNo() != null && !smsListDataModel.getPhoneNo().trim().equals("")) {
                SmsMessage smsMessage = new SmsMessage(smsListDataModel, templateId);
                messages.add(smsMessage);
                // For example, three kept messages worth 1, 2 and 1 credits give creditsNeeded 4.
                creditsNeeded += smsMessage.getCredits();
            }
        }
    }

    public AlertDialog show() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sms_confirm, null);
        ((TextView) view.findViewById(R.id.textView_smsCount)).setText("" + messages.size());
        ((TextView) view.findViewById(R.id.textView_creditsRequired)).setText("" + creditsNeeded);
        ((TextView) view.findViewById(R.id.textView_creditsAvailable)).setText("" + credit);
        final CheckBox summaryCheckBox = view.findViewById(R.id.checkBox_smsSummary);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.send_sms)
                .setView(view)
                .setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The summary choice is read at the moment Send is pressed.
                        send(summaryCheckBox.isChecked());
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    public final void send(boolean sendSummary) {
        // The empty check comes first, so a list with no phone numbers shows that message rather
        // than a credit error.
        if (messages.size() == 0) {
            DialogHelper.showDialog(context, null, 0, R.string.msg_no_phone_numbers, R.string.ok, 0, 0, 0);
            return;
        }
        // With 4 credits needed and credit 3, the run is refused and nothing is written or
        // started. Exactly 4 available would pass.
        if (creditsNeeded > credit) {
            DialogHelper.showDialog(context, null, R.string.insufficient_credit, R.string.msg_insufficient_sms_credit, R.string.ok, 0, 0, 0);
            return;
        }
        // Each run replaces the previous tempsms.json in the app's files directory.
        try (FileOutputStream out = new FileOutputStream(context.getFilesDir() + "/" + "tempsms.json")) {
            out.write(new Gson().toJson(messages.toArray(new SmsMessage[0])).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            // If writing fails, the counters are left untouched, the service is not started and
            // the callback is not called.
            OmrEvaluatorUtils.showResToast(context, R.string.msg_request_failed, R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        SharedPreferences.Editor edit = context.getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit();
        // The progress keys are prefixed with the exam name: the sent count restarts at 0 and the
        // last sent index at -1.
        edit.putInt(examId.getExamName() + "_sentSMSCount", 0);
        edit.putInt(examId.getExamName() + "_lastSMSIndexSent", -1);
        // commit writes synchronously, so the reset is stored before the service is started.
        edit.commit();
        Intent intent = new Intent(context, SmsPublishService.class);
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("SEND_SMS_SUMMARY", sendSummary);
        context.startService(intent);
        if (callback != null) {
            // The callback gets true only after the service has been started. Refusals and write
            // failures never reach it.
            callback.onAction(true);
        }
    }
}
