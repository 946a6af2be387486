package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/** Stand-in for firebase-firestore's FirebaseFirestoreException, with the code the stand-in fails with. */
public class FirebaseFirestoreException extends FirebaseException {
    private final Code code;

    public FirebaseFirestoreException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    public enum Code {
        NOT_FOUND
    }
}
