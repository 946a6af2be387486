package com.google.firebase.firestore;

/**
 * Stand-in for firebase-firestore's FieldValue: the sentinels the code writes. The stand-in Firestore makes
 * serverTimestamp() the time of the write (a com.google.firebase.Timestamp) and delete() remove the field.
 */
public final class FieldValue {
    private final boolean delete;

    private FieldValue(boolean delete) {
        this.delete = delete;
    }

    public static FieldValue serverTimestamp() {
        return new FieldValue(false);
    }

    public static FieldValue delete() {
        return new FieldValue(true);
    }

    boolean isDelete() {
        return delete;
    }
}
