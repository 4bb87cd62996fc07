/*
 * Drives one flow across two screens under Robolectric. An SMS template editor, opened on the
 * built-in default, gets new text and is saved under a new name through a naming dialog. The SMS
 * screen for a saved exam must then offer that name in its format spinner and fill the student's
 * message from it. Shared setup comes from ExamFixture: a signed-in user, one exam and one
 * student, whose marks and grade feed the expected message.
 */
package com.alveto.omrevaluator.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.repositories.SmsTemplateRepository;
import com.alveto.omrevaluator.exams.sms.SmsActivity;
import com.alveto.omrevaluator.exams.sms.SmsTemplateActivity;
import com.alveto.omrevaluator.templateui.models.SheetTemplate2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsTemplateActivityTest {

    @Test
    public void templateSavedFromDefaultListedAndUsed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ExamFixture.signIn("teacher5@school.example", "Mrs Rao");
        SheetTemplate2 template = ExamFixture.saveExam(context);
        // The student row supplies the name, marks and grade that the template's placeholders are
        // replaced with later in the test.
        ExamFixture.saveStudent(context, template, 4, "Asha", "", "9000000004", new int[]{0}, new int[]{0}, new int[]{}, new int[]{3});

        // as SmsActivity opens the editor for the default template
        SmsTemplateActivity editor = Robolectric.buildActivity(SmsTemplateActivity.class,
                new Intent(context, SmsTemplateActivity.class).putExtra("SMS_TEMPLATE_NAME", "Default")).setup().get();
        ((EditText) editor.findViewById(R.id.editText_sms)).setText("#STUDENT_NAME got #MARKS, grade #GRADE");
        // Saving does not write at once: it opens a dialog asking for a name, which is why the
        // latest dialog is fetched next.
        editor.findViewById(R.id.button_save_smsTemplate).performClick();
        AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) nameDialog.findViewById(R.id.editText_smsTemplateName)).setText("Short");
        nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Drains work posted by the dialog button so the save and the editor's finish have taken
        // place before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        // The text is stored under the name typed in the dialog, not under the default the editor
        // was opened with.
        assertEquals("#STUDENT_NAME got #MARKS, grade #GRADE", SmsTemplateRepository.getInstance(context).getSmsTemplate("Short").getSmsString());

        // listed after the built-in entries on the SMS screen, and used for the messages
        SmsActivity sms = Robolectric.buildActivity(SmsActivity.class,
                new Intent(context, SmsActivity.class).putExtra("EXAM_ID", ExamFixture.EXAM)).setup().get();
        Spinner formats = sms.findViewById(R.id.spinner_smsFormat);
        // A count of 5, with the new name at index 4, means four built-in entries fill indexes 0
        // to 3 and saved templates follow them.
        assertEquals(5, formats.getAdapter().getCount());
        assertEquals("Short", formats.getAdapter().getItem(4));
        formats.setSelection(4);
        // Selecting posts the spinner's item-selected callback, and idling delivers it, so the
        // message list is rebuilt from the chosen template.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = sms.findViewById(R.id.listView_sms);
        // getView with no convertView inflates the first row directly. Its text shows the
        // placeholders replaced by the student's name, the marks as the decimal 7.0 and the grade
        // B.
        assertEquals("Asha got 7.0, grade B", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView_message)).getText().toString());
    }
}
