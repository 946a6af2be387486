package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

/** Stand-in for firebase-firestore's FirebaseFirestoreException, with the message the stand-in fails with. */
public class FirebaseFirestoreException extends FirebaseException {

    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
