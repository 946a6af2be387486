package com.google.firebase.database;

/** Stand-in for firebase-database's DatabaseException: thrown when a value can't be mapped to or from a class. */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
