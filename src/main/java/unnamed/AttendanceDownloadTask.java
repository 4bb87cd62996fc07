/*
 * Builds an HSSFWorkbook in doInBackground and writes it to a file, then onPostExecute shows a
 * toast and hands the file, or null, to the callback. execute runs from the constructor, so
 * creating the object starts the work and a task cannot be started again.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.alveto.omrevaluator.R;
import com.alveto.omrevaluator.attendance.entities.AttendanceDataModel;
import com.alveto.omrevaluator.attendance.entities.AttendanceSessionDataModel;
import com.alveto.omrevaluator.attendance.models.AttendanceListModel;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Writes a session's attendance list (class, date, description, then roll number, name and status
 * per student) to an Excel file in the app's documents folder. Work starts in the constructor; the
 * callback gets the written File, or null when writing failed.
 */
public class AttendanceDownloadTask extends AsyncTask<Void, Void, File> {
    private final Context context;
    private final AttendanceSessionDataModel session;
    private final ArrayList<AttendanceListModel> listModels;
    private final ActionCallback callback;

    public AttendanceDownloadTask(Context context, AttendanceSessionDataModel session, ArrayList<AttendanceListModel> listModels, ActionCallback callback) {
        this.context = context;
        this.session = session;
        this.listModels = listModels;
        this.callback = callback;
        // Must stay after the field assignments, because doInBackground reads context, session,
        // listModels and callback.
        execute();
    }

    @Override
    protected File doInBackground(Void... voids) {
        HSSFWorkbook workBook = new HSSFWorkbook();
        HSSFSheet sheet = workBook.createSheet("Attendance");
        // Rows 0 to 2 hold class, date and description, row 3 is left empty, row 4 holds the
        // column titles and students start at row 5.
        int rowIndex = 0;
        writeRow(sheet.createRow(rowIndex++), context.getString(R.string.class_name), session.getClassName());
        writeRow(sheet.createRow(rowIndex++), context.getString(R.string.date), OmrEvaluatorUtils.formatDateForDisplay(session.getSessionDate()));
        writeRow(sheet.createRow(rowIndex++), context.getString(R.string.description), session.getDescription());
        // Skipping an index leaves row 3 absent, which gives a blank line between the session
        // header and the table.
        rowIndex++;
        writeRow(sheet.createRow(rowIndex++), context.getString(R.string.roll_no), context.getString(R.string.name), context.getString(R.string.status));
        for (AttendanceListModel model : listModels) {
            // One row per student, in listModels order; statusText turns the status into a
            // localized word.
            writeRow(sheet.createRow(rowIndex++), String.valueOf(model.rollNumber), model.studentName, statusText(model.status));
        }

        File fileDir = context.getExternalFilesDir(Constants.STORAGE_DIR);
        // getExternalFilesDir gives null when external storage is not available; then nothing is
        // written and the callback receives null.
        if (fileDir == null) {
            return null;
        }
        if (!fileDir.exists())
            fileDir.mkdirs();
        // "Class 5A" on 2026-12-17 gives "Attendance_Class_5A_2026-12-17.xls".
        String fileName = ("Attendance_" + session.getClassName() + "_" + session.getSessionDate()).replaceAll("[^a-zA-Z0-9_-]", "_") + ".xls";
        // The same class and date give the same name, so a second download of a session overwrites
        // the first file.
        File excelFile = new File(fileDir, fileName);
        try (FileOutputStream out = new FileOutputStream(excelFile)) {
            workBook.write(out);
            workBook.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Removes a partly written file, so a failed write leaves no broken workbook in the
            // folder.
            excelFile.delete();
            return null;
        }
        return excelFile;
    }

    @Override
    protected void onPostExecute(File file) {
        if (file != null) {
            OmrEvaluatorUtils.showTextToast(context, context.getString(R.string.msg_attendance_saved, file.getAbsolutePath()), R.drawable.ic_tick_white, R.drawable.toast_blue);
        } else {
            OmrEvaluatorUtils.showResToast(context, R.string.msg_attendance_save_failed, R.drawable.ic_error, R.drawable.toast_red);
        }
        // Runs after the toast in both cases, with null when writing failed.
        callback.onAction(file);
    }

    private String statusText(AttendanceDataModel.Status status) {
        if (status == AttendanceDataModel.Status.PRESENT)
            return context.getString(R.string.present);
        if (status == AttendanceDataModel.Status.ABSENT)
            return context.getString(R.string.absent);
        // Any other status, including null, shows as not marked.
        return context.getString(R.string.not_marked);
    }

    /**
     * Puts the values into columns 0, 1, 2 and onward in argument order; the three-value header
     * row fills columns 0 to 2.
     */
    private static void writeRow(HSSFRow row, String... cells) {
        for (int i = 0; i < cells.length; i++) {
            row.createCell(i).setCellValue(cells[i]);
        }
    }
}
