package com.google.firebase.database;

/** Stand-in for firebase-database's MutableData: the value a transaction handler reads and sets. */
public class MutableData {
    private Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
