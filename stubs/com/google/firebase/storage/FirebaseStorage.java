// Stand-in for Firebase Cloud Storage: buckets are folders on this machine (no server).
package com.google.firebase.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * An object gs://&lt;bucket&gt;/&lt;path&gt; is the file &lt;stubs.data.dir&gt;/storage/&lt;bucket&gt;/&lt;path&gt;,
 * stubs.data.dir being a system property (default: java.io.tmpdir/omr-stubs). getInstance()
 * without a URL uses the bucket named "default".
 */
public class FirebaseStorage {

    private static final Map<String, FirebaseStorage> INSTANCES = new HashMap<>();

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        // This is a fixed bucket name; Firebase uses the storage bucket configured for the app
        // instead.
        return forBucket("default");
    }

    public static FirebaseStorage getInstance(String url) {
        if (url == null || !url.toLowerCase().startsWith("gs://")) {
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        }
        String bucket = url.substring(5).replaceAll("/+$", "");
        if (bucket.isEmpty() || bucket.contains("/")) {
            throw new IllegalArgumentException("The storage Uri could not be parsed.");
        }
        return forBucket(bucket);
    }

    private static synchronized FirebaseStorage forBucket(String bucket) {
        FirebaseStorage storage = INSTANCES.get(bucket);
        if (storage == null) {
            storage = new FirebaseStorage(bucket);
            INSTANCES.put(bucket, storage);
        }
        return storage;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    File objectFile(String path) {
        String base = System.getProperty("stubs.data.dir", System.getProperty("java.io.tmpdir") + File.separator + "omr-stubs");
        return new File(new File(new File(base, "storage"), bucket), path);
    }
}
