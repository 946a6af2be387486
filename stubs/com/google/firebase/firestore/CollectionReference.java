package com.google.firebase.firestore;

/** Stand-in for firebase-firestore's CollectionReference (see {@link FirebaseFirestore}). */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    /**
     * This stub joins a null id into the path, where the real SDK throws.
     */
    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path + "/" + id);
    }
}
