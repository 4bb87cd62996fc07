/*
 * Drives the SMS results screen against the local backend with a set SMS credit. It checks the
 * credit shown, one ranked message per student, sharing a message, exporting the list as a
 * spreadsheet, and sending through the confirm dialog and the send service. The second test gives
 * less credit than there are students and checks that nothing is sent or charged. Both tests store
 * the country code preference before the screen opens.
 */
package com.alveto.omrevaluator.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.exams.sms.SmsActivity;
import com.alveto.omrevaluator.exams.sms.SmsPublishService;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.stubs.backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SmsActivityTest {

    @Test
    public void resultsSentAsSmsSharedAndSavedAsExcel() throws Exception {
        Backend.start();
        Backend.reset();
        Context context = RuntimeEnvironment.getApplication();
        String uid = ExamFixture.signIn("teacher5@school.example", "Mrs Rao");
        // Credit is set on the backend for this uid, and the screen reads it back later, hence the
        // wait on the credit label below.
        Backend.setSmsCredit(uid, 10);
        // commit, not apply, so the value is written before the screen reads it.
        context.getSharedPreferences("MyPref", 0).edit().putString("user_country_code", "IN").commit();
        SheetTemplate2 template = ExamFixture.saveExam(context);
        ExamFixture.saveStudent(context, template, 1, "Asha", "", "9000000001", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
        ExamFixture.saveStudent(context, template, 2, "Ravi", "", "9000000002", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        // With key A B C D at +4/-1, rolls 1, 2 and 3 score 7, 16 and 7, so roll 2 heads the
        // ranked list.
        ExamFixture.saveStudent(context, template, 3, "Mina", "", "9000000003", new int[]{1}, new int[]{1}, new int[]{2}, new int[]{});

        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class,
                new Intent(context, SmsActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM)).setup().get();
        TextView credit = activity.findViewById(R.id.textView_creditDetail);
        ExamFixture.await(() -> "10".equals(credit.getText().toString()));
        assertEquals("10", credit.getText().toString());
        ListView list = activity.findViewById(R.id.listView_sms);
        assertEquals(3, list.getAdapter().getCount());
        String first = "Ravi (Roll no 2) scored 16.0/16.0 in Unit 5 on 2026-12-05. - Mrs Rao"; // ranked order
        assertEquals(first, ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_message)).getText().toString());

        // share one message (WhatsApp among the chooser's targets)
        list.getAdapter().getView(0, null, list).findViewById(R.id.imageButton_shareSms).performClick();
        // Sharing starts a chooser. The real share intent is the chooser's EXTRA_INTENT, which
        // carries the message text and a jid built from the student's phone number.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(first, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("9000000002@s.whatsapp.net", share.getStringExtra("jid"));

        // the list as Excel
        activity.findViewById(R.id.button_smsInExcel).performClick();
        File excel = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), "Unit_5_2026_12_05_Result.xls");
        // The file name joins the exam name and date with underscores, and the test waits until
        // the file exists.
        ExamFixture.await(excel::exists);
        String workbook = new String(Files.readAllBytes(excel.toPath()));
        // The check searches the raw bytes for the third student's phone and label, so the test
        // needs them stored as plain text in the file.
        assertTrue(workbook.contains("9000000003") && workbook.contains("Mina (Roll no 3)"));

        // send through the confirm dialog and the service
        activity.findViewById(R.id.button_sendSms).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // One credit per message: three students need 3, within the 10 available.
        assertEquals("3", ((TextView) dialog.findViewById(R.id.textView_creditsRequired)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Robolectric records the service start without running it, so the service is built and
        // started by hand from the recorded intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(SmsPublishService.class, start).create().startCommand(0, 1);
        ResultRepository results = ResultRepository.getInstance(context);
        // Waits until roll 3 is marked sent; all three rolls are checked below.
        ExamFixture.await(() -> results.getSmsSendStatus(ExamFixture.EXAM, 3));

        File[] sms = Backend.outbox().toFile().listFiles((dir, name) -> name.endsWith("-sms.json"));
        assertEquals(3, sms.length);
        // 10 credits less the 3 messages sent leave 7.
        assertEquals(7, Backend.getSmsCredit(uid));
        for (int roll = 1; roll <= 3; roll++) {
            assertTrue(results.getSmsSendStatus(ExamFixture.EXAM, roll));
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notSentBeyondTheCredit() throws Exception {
        Backend.start();
        Backend.reset();
        Context context = RuntimeEnvironment.getApplication();
        String uid = ExamFixture.signIn("teacher5@school.example", "Mrs Rao");
        // Two credits for three students at one credit each is too few, so the send must be
        // refused.
        Backend.setSmsCredit(uid, 2);
        context.getSharedPreferences("MyPref", 0).edit().putString("user_country_code", "IN").commit();
        SheetTemplate2 template = ExamFixture.saveExam(context);
        for (int roll = 1; roll <= 3; roll++) {
            ExamFixture.saveStudent(context, template, roll, "S" + roll, "", "900000000" + roll, new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
        }
        SmsActivity activity = Robolectric.buildActivity(SmsActivity.class,
                new Intent(context, SmsActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM)).setup().get();
        TextView credit = activity.findViewById(R.id.textView_creditDetail);
        ExamFixture.await(() -> "2".equals(credit.getText().toString()));

        activity.findViewById(R.id.button_sendSms).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the confirm click, the latest dialog is the refusal alert, read through the
        // platform's message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.msg_insufficient_sms_credit), message.getText().toString());
        // No service start was recorded and the credit is still 2, so nothing was charged.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertEquals(2, Backend.getSmsCredit(uid));
    }
}
