package unnamed;

import android.content.Context;
import android.os.Environment;

import com.alveto.omrevaluator.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Saves a workbook received as text under the given file name in the app's documents folder and
 * tells the user where it is.
 */
public class ExcelFileSaver {
    public File file;

    public ExcelFileSaver(Context context, String workbook, String fileName) {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (folder == null) {
            folder = context.getFilesDir();
        }
        folder.mkdirs();
        file = new File(folder, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(workbook.getBytes(StandardCharsets.UTF_8));
            OmrEvaluatorUtils.showTextToast(context, context.getString(R.string.msg_excel_saved) + " " + file.getAbsolutePath(), R.drawable.ic_tick_white, R.drawable.toast_blue);
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
            OmrEvaluatorUtils.showResToast(context, R.string.msg_error_excel_download, R.drawable.ic_error, R.drawable.toast_red);
        }
    }
}
