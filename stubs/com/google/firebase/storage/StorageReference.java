// Stand-in for Firebase Storage's StorageReference: one object path in a local bucket, with upload, download and delete.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;

/**
 * Keeps a slash-joined path and resolves it through the storage object to a local file. Uploads
 * and downloads start their task at once, delete completes a Task on the shared StorageTask
 * worker, and the empty root path is refused by all three.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    /** Leading, trailing and repeated slashes in pathString are dropped. */
    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        String child = pathString.replaceAll("/+", "/").replaceAll("^/|/$", "");
        if (child.isEmpty()) {
            return this;
        }
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    /** Only file: URIs can be read here. */
    public UploadTask putFile(Uri uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri cannot be null");
        }
        UploadTask task = new UploadTask(uri, objectFile());
        task.start();
        return task;
    }

    public FileDownloadTask getFile(File destinationFile) {
        if (destinationFile == null) {
            throw new IllegalArgumentException("destinationFile cannot be null");
        }
        FileDownloadTask task = new FileDownloadTask(objectFile(), destinationFile);
        task.start();
        return task;
    }

    /** Fails with "Object does not exist at location." (ERROR_OBJECT_NOT_FOUND) when there is no such object. */
    public Task<Void> delete() {
        final File file = objectFile();
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        StorageTask.WORKER.execute(new Runnable() {
            @Override
            public void run() {
                if (!file.isFile()) {
                    source.setException(StorageException.objectNotFound());
                } else if (!file.delete()) {
                    source.setException(StorageException.unknown(null));
                } else {
                    source.setResult(null);
                }
            }
        });
        return source.getTask();
    }

    private File objectFile() {
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Cannot use the root reference for an object");
        }
        return storage.objectFile(path);
    }
}
