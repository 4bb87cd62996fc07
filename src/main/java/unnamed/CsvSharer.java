/*
 * Builds a content URI for the file through the app's FileProvider authority. It then opens a
 * chooser for an ACTION_SEND of type text/csv, using the base name as both subject and chooser
 * title.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares a CSV file the app wrote through the system share sheet.
 */
public class CsvSharer {

    public CsvSharer(Context context, String filePath, String fileBaseName) {
        Uri uri = FileProvider.getUriForFile(context, "com.alveto.omrevaluator.fileprovider", new File(filePath));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, fileBaseName);
        // Receiving apps can read the URI only because of this grant.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, fileBaseName);
        // NEW_TASK lets a context that is not an activity start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
