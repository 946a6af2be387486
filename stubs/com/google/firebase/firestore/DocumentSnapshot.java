package com.google.firebase.firestore;

import com.google.firebase.standin.Values;

import java.util.Map;

/**
 * Stand-in for firebase-firestore's DocumentSnapshot: a document's fields as they were when read.
 * toObject maps them onto the app's classes as the real SDK does.
 */
public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public boolean exists() {
        return data != null;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) Values.toPlain(data, false);
    }

    /** A field by name or dotted path, or null. */
    public Object get(String field) {
        Object value = data;
        for (String key : field.split("\\.")) {
            if (!(value instanceof Map)) return null;
            value = ((Map<?, ?>) value).get(key);
        }
        return Values.toPlain(value, false);
    }

    public String getString(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof String)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.String");
        }
        return (String) value;
    }

    @SuppressWarnings("unchecked")
    public <T> T toObject(Class<T> valueType) {
        return (T) Values.fromTree(data, valueType, false);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + data + "}";
    }
}
