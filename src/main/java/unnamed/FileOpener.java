/*
 * Opens a written file for viewing. The path is turned into a content URI through the app's
 * FileProvider, and an ACTION_VIEW chooser is started with read permission granted; a null path or
 * a missing file gives an error toast instead.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.alveto.omrevaluator.R;

import java.io.File;

/**
 * Opens a file the app wrote (an Excel sheet or a PDF) in an app the user chooses.
 */
public class FileOpener {

    public FileOpener(Context context, String filePath, String fileName) {
        if (filePath == null || !new File(filePath).exists()) {
            OmrEvaluatorUtils.showResToast(context, R.string.msg_file_not_created, R.drawable.ic_error, R.drawable.toast_red);
            return;
        }
        Uri uri = FileProvider.getUriForFile(context, "com.alveto.omrevaluator.fileprovider", new File(filePath));
        // Any name not ending in ".pdf", in any letter case, is sent as an Excel sheet.
        String mimeType = fileName.toLowerCase().endsWith(".pdf") ? "application/pdf" : "application/vnd.ms-excel";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, mimeType);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, fileName);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
