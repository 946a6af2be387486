package com.google.firebase.database;

/** Stand-in for firebase-database's Transaction: the handler and result of DatabaseReference.runTransaction. */
public class Transaction {

    /**
     * This stub offers only success(); the real class also has Transaction.abort().
     */
    public static Result success(MutableData data) {
        return new Result(data);
    }

    public static class Result {
        final MutableData data;

        private Result(MutableData data) {
            this.data = data;
        }
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }
}
