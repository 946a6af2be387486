package com.google.firebase.database;

import com.google.firebase.standin.Values;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for firebase-database's Query: a location with the orderBy/equalTo/startAt/endAt/limitToFirst
 * forms the code uses, read from the stand-in database ({@link FirebaseDatabase}). Children are ordered and
 * filtered as the Realtime Database does: by key (integer keys first), or by a child's value (null, false,
 * true, numbers, strings, objects; ties by key).
 */
public class Query {
    private static final String BY_KEY = "$key";

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final boolean hasStart;
    private final String start;
    private final boolean hasEnd;
    private final String end;
    private final int limit;

    Query(FirebaseDatabase database, String path) {
        this(database, path, null, false, null, false, null, 0);
    }

    private Query(FirebaseDatabase database, String path, String orderBy, boolean hasStart, String start,
                  boolean hasEnd, String end, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.hasStart = hasStart;
        this.start = start;
        this.hasEnd = hasEnd;
        this.end = end;
        this.limit = limit;
    }

    public Query orderByChild(String path) {
        // The real Query throws when an orderBy call is combined with one already made; this stub
        // replaces the earlier order instead.
        return new Query(database, this.path, Values.normalize(path), hasStart, start, hasEnd, end, limit);
    }

    public Query orderByKey() {
        return new Query(database, path, BY_KEY, hasStart, start, hasEnd, end, limit);
    }

    public Query startAt(String value) {
        checkBound(value);
        // Calling startAt() or equalTo() twice throws in the real Query; in this stub the later
        // bound replaces the earlier one.
        return new Query(database, path, orderBy, true, value, hasEnd, end, limit);
    }

    public Query endAt(String value) {
        checkBound(value);
        return new Query(database, path, orderBy, hasStart, start, true, value, limit);
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("Limit must be a positive integer!");
        return new Query(database, path, orderBy, hasStart, start, hasEnd, end, limit);
    }

    private void checkBound(String value) {
        if (value == null && BY_KEY.equals(orderBy)) {
            throw new IllegalArgumentException("When ordering by key, the value passed to startAt(), endAt() or equalTo() must be a string.");
        }
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.add(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addOnce(this, listener);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.add(this, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.remove(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.remove(this, listener);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    /** Whether removing a listener through this query removes its registration through {@code other}. */
    boolean covers(Query other) {
        if (!path.equals(other.path)) return false;
        return plain() || (Objects.equals(orderBy, other.orderBy) && hasStart == other.hasStart
                && Objects.equals(start, other.start) && hasEnd == other.hasEnd && Objects.equals(end, other.end)
                && limit == other.limit);
    }

    /** Whether this is a plain reference: no order, bounds or limit. */
    private boolean plain() {
        return orderBy == null && !hasStart && !hasEnd && limit == 0;
    }

    /** What this query sees of a database tree: the node, or its matching children in query order. */
    @SuppressWarnings("unchecked")
    Object view(Object root) {
        Object node = Values.child(root, path);
        if (plain()) return node;
        if (!(node instanceof Map)) return null;
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        children.sort((a, b) -> {
            // With no orderBy call, this stub sorts and bounds children by key, whereas the real
            // Realtime Database orders them by priority and then by key.
            int c = BY_KEY.equals(orderBy) || orderBy == null ? 0 : Values.compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : Values.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (hasStart && compareToBound(child, start) < 0) continue;
            if (hasEnd && compareToBound(child, end) > 0) continue;
            out.put(child.getKey(), child.getValue());
            if (out.size() == limit) break;
        }
        return out.isEmpty() ? null : out;
    }

    private Object sortValue(Map.Entry<String, Object> child) {
        return Values.child(child.getValue(), orderBy);
    }

    private int compareToBound(Map.Entry<String, Object> child, String bound) {
        if (BY_KEY.equals(orderBy) || orderBy == null) return Values.KEY_ORDER.compare(child.getKey(), bound);
        return Values.compareValues(sortValue(child), bound);
    }
}
