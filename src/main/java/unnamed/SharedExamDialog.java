/*
 * Builds the share-settings dialog from the dialog_shared_exam layout and fills its radio buttons,
 * email field and image checkbox from details. When isOwner is false, every input is disabled and
 * only Cancel is offered. The OK handler reads the widgets back into a new SharedExamPartial. Each
 * button reports through the single callback, and because the dialog cannot be dismissed without a
 * button, every close ends in one callback call.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.clients.SyncClients.Models.SharedExamDetailsDto;
import com.alveto.omrevaluator.clients.SyncClients.Models.SharedExamPartial;
import com.alveto.omrevaluator.clients.UserProfileClients.models.UserRole;
import com.alveto.omrevaluator.more.models.Teacher;
import com.alveto.omrevaluator.serializable.SharedType;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

/**
 * How a synced exam is shared: private, public to the organisation, or shared with the teachers
 * whose email addresses are listed; and whether sheet images are synced. Starts from the given
 * details (null for an exam being synced for the first time). The owner may change them: the
 * callback gets the SharedExamPartial to send, or null when cancelled.
 */
public class SharedExamDialog {
    private final Context context;
    private final SharedExamDetailsDto details;
    private final boolean isOwner;
    private final ActionCallback callback;

    public SharedExamDialog(Context context, SharedExamDetailsDto details, boolean isOwner, ActionCallback callback) {
        this.context = context;
        this.details = details;
        this.isOwner = isOwner;
        this.callback = callback;
    }

    public void show() {
        final View view = LayoutInflater.from(context).inflate(R.layout.dialog_shared_exam, null);
        final RadioButton publicButton = view.findViewById(R.id.radioButton_public);
        final RadioButton sharedButton = view.findViewById(R.id.radioButton_shared);
        final RadioButton privateButton = view.findViewById(R.id.radioButton_private);
        final EditText teacherEmails = view.findViewById(R.id.editText_teacher_emails);
        final CheckBox syncImages = view.findViewById(R.id.checkBox_sync_images);

        // A null details object or a null shared type both fall back to PRIVATE, and any type
        // other than PUBLIC or SHARED checks the private button.
        SharedType type = details != null && details.getSharedType() != null ? details.getSharedType() : SharedType.PRIVATE;
        (type == SharedType.PUBLIC ? publicButton : type == SharedType.SHARED ? sharedButton : privateButton).setChecked(true);
        // With null details, the checkbox and the email field keep whatever state the layout gives
        // them.
        if (details != null) {
            syncImages.setChecked(details.isSyncImages());
            if (details.getTeachers() != null) {
                StringBuilder emails = new StringBuilder();
                for (Teacher teacher : details.getTeachers()) {
                    // The separator goes only between entries, so teachers a@x and b@y become
                    // "a@x, b@y". This is the comma-separated form that the OK handler splits
                    // again.
                    if (emails.length() > 0) emails.append(", ");
                    emails.append(teacher.getEmailId());
                }
                teacherEmails.setText(emails.toString());
            }
        }
        // A non-owner sees the current settings but cannot edit them, and also gets no OK button
        // below.
        for (View v : new View[]{publicButton, sharedButton, privateButton, teacherEmails, syncImages}) {
            v.setEnabled(isOwner);
        }

        // setCancelable(false) blocks the back key and outside touches, so the dialog closes only
        // through a button and the callback is not skipped.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context)
                .setTitle(R.string.share_exam)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A null result means the settings were left unchanged.
                        callback.onAction(null);
                    }
                });
        if (isOwner) {
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedExamPartial partial = new SharedExamPartial();
                    // The exam id stays null when no details were given, which is the case for a
                    // first sync.
                    partial.setExamId(details != null ? details.getExamId() : null);
                    // Public is checked first, then shared, so any other state maps to PRIVATE.
                    partial.setSharedType(publicButton.isChecked() ? SharedType.PUBLIC
                            : sharedButton.isChecked() ? SharedType.SHARED : SharedType.PRIVATE);
                    ArrayList<Teacher> teachers = new ArrayList<>();
                    // For example, "a@x, , b@y" splits into "a@x", " " and " b@y". After trimming,
                    // the blank entry is dropped, which leaves two teachers. An empty field gives
                    // an empty list, not null.
                    for (String email : teacherEmails.getText().toString().split(",")) {
                        if (!email.trim().isEmpty()) {
                            // Every listed email becomes a teacher with the TEACHER role, whatever
                            // role that person had before.
                            teachers.add(new Teacher(UserRole.TEACHER, email.trim()));
                        }
                    }
                    // The list is sent whatever sharing type is chosen.
                    partial.setTeachers(teachers);
                    partial.setSyncImages(syncImages.isChecked());
                    callback.onAction(partial);
                }
            });
        }
        builder.show();
    }
}
