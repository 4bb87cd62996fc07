/*
 * Lists students in a dialog and writes them to a CSV file on request. The constructor builds one
 * text line per student, uses a message instead of the list when there are none, and shows the
 * dialog at once. saveCsv picks the app's documents folder, writes the header then one row per
 * student, reports the path in a toast and hands the File to the callback; a write error shows its
 * message and skips the callback.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertDialog;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.database.StudentDataModel;
import com.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Shows the given students and saves them as a CSV file in the columns the import reads
 * (ROLLNO, NAME, CLASS, EMAILID, PHONENO). With no students the file is the empty template.
 * Construction shows the dialog; the callback gets the saved file.
 */
public class StudentListDialog {

    /**
     * Column order here must match the field order written in saveCsv.
     */
    public static final String[] HEADER = {"ROLLNO", "NAME", "CLASS", "EMAILID", "PHONENO"};

    public Context context;
    public ArrayList<StudentDataModel> students;
    public ActionCallback callback;
    public AlertDialog dialog;

    public StudentListDialog(Context context, ArrayList<StudentDataModel> students, ActionCallback callback) {
        this.context = context;
        this.students = students;
        this.callback = callback;
        ArrayList<String> rows = new ArrayList<>();
        for (StudentDataModel student : students) {
            // Roll 12 in class 7A gives a line like "12  <name>  (7A)", with two spaces between
            // the parts.
            rows.add(student.getRollNO() + "  " + student.getStudentName() + "  (" + student.getClassName() + ")");
        }
        // The title carries the count, e.g. 0 students gives "(0)" after the students label.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.students) + " (" + students.size() + ")")
                .setPositiveButton(R.string.save_csv, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        saveCsv();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        // With no rows the dialog shows a message rather than an empty list.
        if (rows.isEmpty()) {
            builder.setMessage(R.string.msg_student_csv_template);
        } else {
            // A null listener means taps on a row run no code of this class.
            builder.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows), null);
        }
        dialog = builder.show();
    }

    public final void saveCsv() {
        // External app storage can be unavailable, in which case this is null and internal app
        // storage is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        // A fixed name, so each save replaces the previous file of the same kind.
        File file = new File(dir, students.isEmpty() ? "students_template.csv" : "students.csv");
        // try-with-resources closes the writer, which flushes the rows to disk before the success
        // toast.
        try (CSVWriter writer = new CSVWriter(new FileWriter(file))) {
            writer.writeNext(HEADER);
            for (StudentDataModel student : students) {
                writer.writeNext(new String[]{String.valueOf(student.getRollNO()), student.getStudentName(),
                        student.getClassName(), student.getEmailId(), student.getPhoneNo()});
            }
        } catch (IOException e) {
            // On failure the toast shows the exception text and the method returns before the
            // callback.
            e.printStackTrace();
            OmrEvaluatorUtils.showTextToast(context, e.getMessage(), R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        OmrEvaluatorUtils.showTextToast(context, context.getString(R.string.msg_csv_saved) + " " + file.getAbsolutePath(),
                R.drawable.ic_tick_white, R.drawable.toast_blue);
        if (callback != null) {
            callback.onAction(file);
        }
    }
}
