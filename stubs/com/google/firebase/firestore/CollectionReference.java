// Stand-in for Firestore's CollectionReference: a collection of the local document store.
package com.google.firebase.firestore;

public class CollectionReference {

    private final FirebaseFirestore firestore;
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    /**
     * This stub has no counterpart to Firestore's argument-free document(), which picks a random
     * ID, or to add().
     */
    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty()) {
            throw new IllegalArgumentException("Provided document path must not be null or empty.");
        }
        String full = path + "/" + FirebaseFirestore.trimSlashes(documentPath);
        if (full.split("/").length % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + full + " has " + full.split("/").length);
        }
        return new DocumentReference(firestore, full);
    }
}
