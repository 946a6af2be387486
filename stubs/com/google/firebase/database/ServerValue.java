package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

/** Stand-in for firebase-database's ServerValue: the stand-in database writes the time of the write in its place. */
public class ServerValue {
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
