package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** Stand-in for firebase-auth's FirebaseAuthException: a failed sign-in with its error code. */
public class FirebaseAuthException extends FirebaseException {
    private final String errorCode;

    FirebaseAuthException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
