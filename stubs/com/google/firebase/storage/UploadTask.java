// Stand-in for Firebase Storage's UploadTask: copies a local file into the local bucket.
package com.google.firebase.storage;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final Uri uri;
    private final File objectFile;

    UploadTask(Uri uri, File objectFile) {
        this.uri = uri;
        this.objectFile = objectFile;
    }

    @Override
    void transfer() throws Exception {
        // Firebase also uploads content: URIs, but here any other scheme fails and reaches
        // listeners as ERROR_UNKNOWN through start().
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            throw new IOException("Only file: URIs can be read here, not " + uri);
        }
        File source = new File(uri.getPath());
        totalByteCount = source.length();
        objectFile.getParentFile().mkdirs();
        File tmp = new File(objectFile.getPath() + ".part");
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(tmp)) {
            copy(in, out);
        }
        if (!tmp.renameTo(objectFile)) {
            throw new IOException("Could not store " + objectFile);
        }
    }

    @Override
    TaskSnapshot snapshot() {
        return new TaskSnapshot(bytesTransferred, totalByteCount);
    }

    public class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(long bytesTransferred, long totalByteCount) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
