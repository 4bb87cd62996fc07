// Stand-in for Cloud Firestore: documents kept as JSON files on this machine (no server).
package com.google.firebase.firestore;

import java.io.File;

/**
 * Each document is a JSON file at &lt;stubs.data.dir&gt;/firestore/&lt;collection&gt;/&lt;document&gt;.json,
 * stubs.data.dir being a system property (default: java.io.tmpdir/omr-stubs).
 */
public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    /**
     * No FirebaseApp is needed here; Firebase's own getInstance() throws IllegalStateException
     * when no default app has been initialized.
     */
    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Provided collection path must not be null or empty.");
        }
        String path = trimSlashes(collectionPath);
        if (path.split("/").length % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + path + " has " + path.split("/").length);
        }
        return new CollectionReference(this, path);
    }

    File documentFile(String documentPath) {
        String base = System.getProperty("stubs.data.dir", System.getProperty("java.io.tmpdir") + File.separator + "omr-stubs");
        return new File(new File(base, "firestore"), documentPath + ".json");
    }

    static String trimSlashes(String path) {
        // Repeated slashes are collapsed here, whereas Firestore rejects any path containing //.
        return path.replaceAll("/+", "/").replaceAll("^/|/$", "");
    }
}
