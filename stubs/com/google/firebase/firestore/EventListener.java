package com.google.firebase.firestore;

/** Stand-in for firebase-firestore's EventListener: gets each snapshot (the stand-in never fails a listen). */
public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
