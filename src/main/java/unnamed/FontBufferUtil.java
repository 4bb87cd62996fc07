package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for handling buffers.
 *
 */
public abstract class FontBufferUtil {

    /**
     * Creates a new ByteBuffer containing the font data read from the passed resource id.
     * @param context application context
     * @param resources resources that contain the font resource
     * @param id resource id of the font resource
     * @return a new buffer or null if there was an error copying the file
     */
    public static ByteBuffer loadFontBuffer(Context context, Resources resources, int id) {
        // The font is copied to a temporary file first so it can be memory-mapped. Returns null
        // when there is no cache dir, no free temp name, or the copy fails.
        final File tmpFile = createTempFile(context);
        if (tmpFile == null) {
            return null;
        }

        try {
            if (!copyResourceToFile(tmpFile, resources, id)) {
                return null;
            }
            return mapFile(tmpFile);
        } finally {
            // The temp file is deleted on every path, including after a successful map. A mapping
            // does not depend on the channel that created it, so the returned buffer stays usable
            // after the stream closes.
            tmpFile.delete();
        }
    }

    /**
     * Returns the file contents referred by the URI element
     * @param context application context
     * @param cancellationSignal notifies when canceled
     * @param uri file entry to load
     * @return a new buffer or null if the file cannot be loaded
     */
    public static ByteBuffer mapUriToBuffer(
            Context context,
            CancellationSignal cancellationSignal,
            Uri uri
    ) {
        ContentResolver resolver = context.getContentResolver();
        // try-with-resources closes the descriptor. An IOException, including a missing file,
        // gives null. Cancellation throws OperationCanceledException, which is not an IOException
        // and so reaches the caller.
        try (ParcelFileDescriptor fd = resolver.openFileDescriptor(uri, "r", cancellationSignal)) {
            if (fd == null) {
                return null;
            }

            try (FileInputStream fis = new FileInputStream(fd.getFileDescriptor())) {
                FileChannel fileChannel = fis.getChannel();
                final long size = fileChannel.size();
                // Maps the whole file from offset 0, read-only. An empty file gives a zero-length
                // buffer.
                return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns the file contents listed on the font file entries
     * @param context application context
     * @param entries file entries to load
     * @param cancellationSignal notifies when canceled
     * @return an unmodifiable map containing the URIs of the entries with result code 0, with their
     * content set to the corresponding ByteBuffer or null if the file entry could not be read.
     */
    public static Map<Uri, ByteBuffer> mapFontUris(
            Context context,
            FontInfo.FontFileEntry[] entries,
            CancellationSignal cancellationSignal
    ) {
        Map<Uri, ByteBuffer> uriBuffer = new HashMap<>();
        // Entries with a nonzero result code are skipped. A URI that repeats is mapped only once,
        // on first sight.
        for (FontInfo.FontFileEntry entry : entries) {
            if (entry.getResultCode() == 0) {
                Uri uri = entry.getUri();
                // containsKey is used rather than get because a failed map is stored as null. That
                // URI stays in the map with a null value and is not retried.
                if (!uriBuffer.containsKey(uri)) {
                    uriBuffer.put(uri, mapUriToBuffer(context, cancellationSignal, uri));
                }
            }
        }
        // Read-only view over a map built fresh on each call.
        return Collections.unmodifiableMap(uriBuffer);
    }

    /**
     * Closes the given closeable without throwing any exceptions. The only exceptions caught by this
     * method are for {@code close()}.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException exception) {
                // ignore
            }
        }
    }

    /**
     * Copies the bytes from the passed input stream to the passed file.
     * @param file the file to copy the bytes to.
     * @param is the input stream to copy from
     * @return true if the bytes could be successfully written.
     */
    public static boolean copyStreamToFile(File file, InputStream is) {
        // Allows disk writes on this thread under StrictMode. The previous policy is restored in
        // finally on every path.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream os = null;
        try {
            // false truncates any existing content instead of appending.
            os = new FileOutputStream(file, false);
            byte[] buffer = new byte[1024];
            int readLen;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((readLen = is.read(buffer)) != -1) {
                os.write(buffer, 0, readLen);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.getMessage());
            // On failure the file may hold partial data. loadFontBuffer deletes it either way.
            return false;
        } finally {
            closeQuietly(os);
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    /**
     * Copies the bytes from the res/ resource represented by the passed resource id to the passed
     * file.
     * @param file the file to copy to.
     * @param resources resources that contain the resource.
     * @param id resource id of the resource that should be copied.
     * @return true if the bytes could be written to the file.
     */
    public static boolean copyResourceToFile(File file, Resources resources, int id) {
        InputStream is = null;
        try {
            is = resources.openRawResource(id);
            return copyStreamToFile(file, is);
        } finally {
            // Only the input stream is closed here. copyStreamToFile closes its own output stream.
            closeQuietly(is);
        }
    }

    /**
     * Creates a temporary file. The file will be '.font${PID}-${TID}-${Counter}'. The PID is the
     * process id for this process, the TID is the thread id for the calling thread, and the counter
     * is a counter for this thread to distinguish multiple files.
     * @param context application context
     * @return a file with the given path if it could be created
     */
    public static File createTempFile(Context context) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // With pid 1234 and tid 1240, tries ".font1234-1240-0", then "-1", up to "-99".
        // createNewFile only succeeds for a name that does not exist yet, so taken names are
        // skipped rather than overwritten.
        final String prefix = ".font" + android.os.Process.myPid() + "-"
                + android.os.Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                boolean success = file.createNewFile();
                if (success) {
                    return file;
                }
            } catch (IOException e) {
                // failed to create file, try next
            }
        }
        // All 100 names were taken or failed.
        return null;
    }

    /**
     * Maps the given file to a byte buffer.
     * @param file file to load
     * @return a new buffer or null if the file could not be loaded
     */
    public static ByteBuffer mapFile(File file) {
        try (FileInputStream istream = new FileInputStream(file)) {
            final FileChannel fileChannel = istream.getChannel();
            final long size = fileChannel.size();
            // Same read-only whole-file mapping as mapUriToBuffer. The buffer outlives the closed
            // stream.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, size);
        } catch (IOException e) {
            return null;
        }
    }
}
