// Stand-in for Firestore's FieldValue: sentinel values with a special meaning in a write.
package com.google.firebase.firestore;

public abstract class FieldValue {

    private static final FieldValue DELETE = new FieldValue() {
        @Override
        public String toString() {
            return "FieldValue.delete()";
        }
    };

    FieldValue() {
    }

    /** Removes the field, in update() or in set() with SetOptions.merge(). */
    public static FieldValue delete() {
        return DELETE;
    }
}
