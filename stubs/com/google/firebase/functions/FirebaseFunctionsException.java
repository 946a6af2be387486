package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

/** Stand-in for firebase-functions' FirebaseFunctionsException, with the messages the stand-in callables fail with. */
public class FirebaseFunctionsException extends FirebaseException {

    FirebaseFunctionsException(String message) {
        super(message);
    }
}
