package com.google.firebase.database;

/** Stand-in for firebase-database's GenericTypeIndicator, which GeoFire 2.3.1 reads locations with. */
public abstract class GenericTypeIndicator<T> {
}
