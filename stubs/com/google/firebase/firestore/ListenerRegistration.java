package com.google.firebase.firestore;

/** Stand-in for firebase-firestore's ListenerRegistration: remove() stops the snapshot listener. */
public interface ListenerRegistration {
    void remove();
}
