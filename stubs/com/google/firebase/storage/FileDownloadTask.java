// Stand-in for Firebase Storage's FileDownloadTask: copies an object of the local bucket to a local file.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileDownloadTask extends StorageTask<FileDownloadTask.TaskSnapshot> {

    private final File objectFile;
    private final File destinationFile;

    FileDownloadTask(File objectFile, File destinationFile) {
        this.objectFile = objectFile;
        this.destinationFile = destinationFile;
    }

    /** Fails with "Object does not exist at location." (ERROR_OBJECT_NOT_FOUND) when there is no such object. */
    @Override
    void transfer() throws Exception {
        if (!objectFile.isFile()) {
            throw StorageException.objectNotFound();
        }
        totalByteCount = objectFile.length();
        try (InputStream in = new FileInputStream(objectFile); OutputStream out = new FileOutputStream(destinationFile)) {
            copy(in, out);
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
