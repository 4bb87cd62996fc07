/*
 * Holds one named report file's raw bytes in memory and exposes them three ways: as a stream, as a
 * gzip-compressed copy, and as a CrashlyticsReport payload built from that compressed copy. A null
 * or zero-length array counts as empty, and then every one of those three returns null.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPOutputStream;

public class GzipReportFile implements ReportFile {
    public final byte[] contents;
    public final String fileName;
    public final String reportId;

    public GzipReportFile(String fileName, String reportId, byte[] contents) {
        this.fileName = fileName;
        this.reportId = reportId;
        this.contents = contents;
    }

    /**
     * Returns null both for empty contents and when compression throws an IOException, so callers
     * cannot tell those two cases apart.
     */
    public final byte[] gzipContents() {
        byte[] byteArray;
        try {
            // Checking first means no streams are opened when there is nothing to compress.
            if (isEmpty()) {
                return null;
            }
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            try {
                GZIPOutputStream gZIPOutputStream = new GZIPOutputStream(byteArrayOutputStream);
                try {
                    gZIPOutputStream.write(this.contents);
                    // finish writes the gzip trailer into byteArrayOutputStream, and it must come
                    // before toByteArray; otherwise the copy would miss the trailing bytes.
                    gZIPOutputStream.finish();
                    byteArray = byteArrayOutputStream.toByteArray();
                    gZIPOutputStream.close();
                } catch (Throwable th) {
                    try {
                        gZIPOutputStream.close();
                    } catch (Throwable th2) {
                        // The nested catches close each stream on failure and attach any close
                        // failure to the first error as a suppressed exception, the way
                        // try-with-resources would.
                        th.addSuppressed(th2);
                    }
                    throw th;
                }
            } catch (Throwable th3) {
                try {
                    byteArrayOutputStream.close();
                } catch (Throwable th4) {
                    th3.addSuppressed(th4);
                }
                throw th3;
            }
            byteArrayOutputStream.close();
            return byteArray;
        } catch (IOException unused) {
            return null;
        }
    }

    public final boolean isEmpty() {
        byte[] bArr = this.contents;
        return bArr == null || bArr.length == 0;
    }

    @Override
    public InputStream getStream() {
        // Each call returns a new stream over the same array, so callers can read it more than
        // once from the start.
        if (isEmpty()) {
            return null;
        }
        return new ByteArrayInputStream(this.contents);
    }

    @Override
    public String getReportId() {
        return this.reportId;
    }

    @Override
    public CrashlyticsReport.d.b toFilePayload() {
        byte[] gzipContents = gzipContents();
        if (gzipContents == null) {
            return null;
        }
        // Only the compressed bytes and fileName go into the builder chain; reportId is not part
        // of the payload.
        return CrashlyticsReport.d.b.a().b(gzipContents).c(this.fileName).a();
    }
}
