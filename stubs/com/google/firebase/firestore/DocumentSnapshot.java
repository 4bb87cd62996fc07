// Stand-in for Firestore's DocumentSnapshot: a document's fields as read, or none if it does not exist.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {

    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** Field values as Firestore gives them: String, Boolean, Long, Double, nested Map and List, or null. */
    public Map<String, Object> getData() {
        return data;
    }
}
