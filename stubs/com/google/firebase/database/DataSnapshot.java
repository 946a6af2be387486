package com.google.firebase.database;

import com.google.firebase.standin.Values;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for firebase-database's DataSnapshot: the data at a location (or a query's matching children, in
 * query order) as it was when the event was raised. getValue() gives plain maps, lists, Long, Double,
 * String and Boolean; getValue(Class) maps onto the app's classes as the real SDK does.
 */
public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object data;

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getKey() {
        return ref.getKey();
    }

    public Object getValue() {
        return Values.toPlain(data, true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Values.fromTree(data, valueType, true);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> typeIndicator) {
        Type type = ((ParameterizedType) typeIndicator.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return (T) Values.fromTree(data, type, true);
    }

    public DataSnapshot child(String path) {
        String child = Values.normalize(path);
        return new DataSnapshot(ref.child(child), Values.child(data, child));
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) data).entrySet()) {
                children.add(new DataSnapshot(ref.child((String) e.getKey()), e.getValue()));
            }
        }
        return children;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
