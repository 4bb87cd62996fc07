package unnamed;

import android.content.Context;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * Turns an exam date into a time stamp, and deletes saved files.
 */
public class DateFormatter {

    /**
     * The exam's sheet-image folder: the exam date (yyyy-MM-dd) as milliseconds under the app's external files
     * folder; a date that does not parse is returned as it is.
     */
    public static String format(Context context, String examDate) {
        try {
            return new File(context.getExternalFilesDir(null), String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(examDate).getTime())).getAbsolutePath();
        } catch (ParseException | NullPointerException e) {
            return examDate;
        }
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static boolean deleteFile(String path) {
        return path != null && deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }
}
