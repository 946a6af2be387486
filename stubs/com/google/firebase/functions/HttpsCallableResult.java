package com.google.firebase.functions;

/** Stand-in for firebase-functions' HttpsCallableResult: the data a callable answered. */
public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
