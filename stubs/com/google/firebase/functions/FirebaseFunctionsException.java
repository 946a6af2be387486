package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

/** Stand-in for firebase-functions' FirebaseFunctionsException, with the codes the stand-in callables fail with. */
public class FirebaseFunctionsException extends FirebaseException {
    private final Code code;

    FirebaseFunctionsException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }

    public enum Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        PERMISSION_DENIED
    }
}
