/*
 * Checks the service that mails report cards. Started the way the exam screen's publish dialog
 * starts it, the service mails one single-page PDF to each student with an address, records who
 * was sent and how many, and posts a completion notification. A second test cancels through the
 * notification's action, and a third restarts the service with no intent. Mails are read as
 * folders in the local backend's outbox, each with a message.json holding its fields.
 */
package com.alveto.omrevaluator.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.activities.Services.ServicePublishResult;
import com.alveto.omrevaluator.database.repositories.ResultRepository;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;
import com.alveto.stubs.backend.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tom_roush.pdfbox.pdmodel.PDDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServicePublishResultTest {

    @Test
    public void reportCardsMailedToStudentsWithEmail() throws Exception {
        // The backend is started and reset before any data is saved, which the outbox counts below
        // rely on.
        Backend.start();
        Backend.reset();
        Context context = RuntimeEnvironment.getApplication();
        ExamFixture.signIn("teacher5@school.example", "Mrs Rao");
        SheetTemplate2 template = ExamFixture.saveExam(context);
        // With key A B C D at +4/-1, the first student scores 16, the second 4 - 1 + 0 + 4 = 7 and
        // the third -1 + 4 + 4 + 0 = 7. Only the first two have addresses, so two mails are
        // expected.
        ExamFixture.saveStudent(context, template, 1, "Asha", "asha@school.example", "", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        ExamFixture.saveStudent(context, template, 2, "Ravi", "ravi@school.example", "", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
        ExamFixture.saveStudent(context, template, 3, "Mina", "", "", new int[]{1}, new int[]{1}, new int[]{2}, new int[]{});

        // started by ExamDetailActivity's e-mail publish dialog, its Cc switch left off
        ExamDetailActivity detail = Robolectric.buildActivity(ExamDetailActivity.class,
                new Intent(context, ExamDetailActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM)).setup().get();
        detail.showEmailOnlyPublishDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radioButton_sendAll)).setChecked(true);
        ((CheckBox) dialog.findViewById(R.id.checkBox_includeRank)).setChecked(true);
        // The click only asks for the service to start. Robolectric records the intent without
        // running the service, so the next two lines take that intent and start the service by
        // hand.
        dialog.findViewById(R.id.button_publishResult_dialog).performClick();
        Intent intent = shadowOf(detail).getNextStartedService();
        Robolectric.buildService(ServicePublishResult.class, intent).create().startCommand(0, 1);
        // Waits for both mails and for roll 2's sent flag, so the checks below do not race the
        // service.
        ExamFixture.await(() -> mails().size() == 2 && ResultRepository.getInstance(context).getResultEmailSendStatus(ExamFixture.EXAM, 2));

        List<File> mails = mails();
        assertEquals(2, mails.size());
        // Mails are compared in the file-name order that mails() sorts by. The subject and PDF
        // name join the exam name (its space turned into an underscore) and the roll.
        String[][] expected = {{"asha@school.example", "Asha", "Report_Unit_5_1"}, {"ravi@school.example", "Ravi", "Report_Unit_5_2"}};
        for (int i = 0; i < 2; i++) {
            JsonObject message = JsonParser.parseString(new String(Files.readAllBytes(new File(mails.get(i), "message.json").toPath()))).getAsJsonObject();
            assertEquals(expected[i][0], message.get("to").getAsString());
            assertTrue(message.get("body").getAsString().contains(expected[i][1]));
            assertEquals(expected[i][2], message.get("subject").getAsString());
            JsonElement cc = message.get("cc"); // no Cc address given: none on the mail
            assertTrue("cc " + cc, cc == null || cc.isJsonNull() || cc.getAsString().isEmpty());
            try (PDDocument pdf = PDDocument.load(new File(mails.get(i), expected[i][2] + ".pdf"))) {
                assertEquals(1, pdf.getNumberOfPages());
            }
        }
        ResultRepository results = ResultRepository.getInstance(context);
        assertTrue(results.getResultEmailSendStatus(ExamFixture.EXAM, 1));
        assertTrue(!results.getResultEmailSendStatus(ExamFixture.EXAM, 3));
        // The per-exam counter, keyed by exam name in MyPref, equals the number of mails sent, not
        // the number of students.
        assertEquals(2, context.getSharedPreferences("MyPref", 0).getInt("Unit 5_sentCount", 0));
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        assertEquals("Unit 5 - Publish Complete", shadowOf(notifications).getNotification(1).extras.getString("android.text"));
    }

    @Test
    public void cancelFromTheNotificationStopsTheRun() throws Exception {
        Backend.start();
        Backend.reset();
        Context context = RuntimeEnvironment.getApplication();
        ExamFixture.signIn("teacher5@school.example", "Mrs Rao");
        SheetTemplate2 template = ExamFixture.saveExam(context);
        ExamFixture.saveStudent(context, template, 1, "Asha", "asha@school.example", "", new int[]{0}, new int[]{1}, new int[]{2}, new int[]{3});
        ExamFixture.saveStudent(context, template, 2, "Ravi", "ravi@school.example", "", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});
        Intent intent = new Intent(context, ServicePublishResult.class).putExtra("SEND_PATTERN", "send_all").putExtra("CC_EMAIL", "")
                .putExtra("EXAM_ID", ExamFixture.EXAM).putExtra("SEND_EMAIL", true);
        Robolectric.buildService(ServicePublishResult.class, intent).create().startCommand(0, 1);

        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // Fires the first action of notification 1 while the run is under way. The wait below ends
        // once the notification text reports completion.
        shadowOf(notifications).getNotification(1).actions[0].actionIntent.send();
        ExamFixture.await(() -> shadowOf(notifications).getNotification(1).extras.getString("android.text").endsWith("Publish Complete"));
        long end = System.currentTimeMillis() + 3000; // let a report still in the making finish
        // Here await's condition is a time, and the main looper keeps being idled meanwhile, so
        // posted work still runs.
        ExamFixture.await(() -> System.currentTimeMillis() > end);
        // the report being built when cancelled may still go out; the next one is never sent, and nothing is marked sent
        assertTrue(mails().size() <= 1);
        ResultRepository results = ResultRepository.getInstance(context);
        assertTrue(!results.getResultEmailSendStatus(ExamFixture.EXAM, 1) && !results.getResultEmailSendStatus(ExamFixture.EXAM, 2));
        assertEquals(0, context.getSharedPreferences("MyPref", 0).getInt("Unit 5_sentCount", 0));
    }

    /** A sticky restart after the process died brings no intent: the service stops itself. */
    @Test
    public void restartWithoutAnIntentStops() {
        ServicePublishResult service = Robolectric.buildService(ServicePublishResult.class).create().get();
        // START_NOT_STICKY keeps the system from restarting the service again with no intent.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(null, 0, 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static List<File> mails() {
        // Each mail is a directory whose name ends in -email. listFiles gives null when the outbox
        // directory is missing, and that becomes an empty list.
        File[] files = Backend.outbox().toFile().listFiles((dir, name) -> name.endsWith("-email"));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        // A null comparator sorts by File's natural path order, so the result does not depend on
        // the order the file system lists entries.
        list.sort(null);
        return list;
    }
}
