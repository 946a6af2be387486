package com.google.firebase.firestore;

/** Stand-in for firebase-firestore's SetOptions: merge() makes a set merge into the stored document. */
public final class SetOptions {
    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return new SetOptions(true);
    }
}
