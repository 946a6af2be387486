package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** Stand-in for firebase-auth's FirebaseAuthException: a failed sign-in. */
public class FirebaseAuthException extends FirebaseException {
    FirebaseAuthException(String message) {
        super(message);
    }
}
