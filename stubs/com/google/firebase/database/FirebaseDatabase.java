package com.google.firebase.database;

import com.google.firebase.FirebaseApp;
import com.google.firebase.standin.Backend;
import com.google.firebase.standin.Values;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

/**
 * Stand-in for firebase-database's FirebaseDatabase: the Realtime Database of one FirebaseApp, kept in the
 * app's in-memory {@link Backend} (seeded from the data file). A write replaces the tree at once; value and
 * child listeners get the current data when added and again after every change that touches what they
 * watch, posted to the main looper as the real SDK delivers them.
 */
public class FirebaseDatabase {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";

    final Backend backend;
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final char[] lastPushSuffix = new char[12];
    private long lastPushTime = -1;

    private FirebaseDatabase(Backend backend) {
        this.backend = backend;
    }

    public static FirebaseDatabase getInstance(FirebaseApp app) {
        Backend backend = Backend.of(app);
        return backend.service(FirebaseDatabase.class, () -> new FirebaseDatabase(backend));
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Values.normalize(path));
    }

    String url() {
        return backend.app.getOptions().getDatabaseUrl();
    }

    /** Writes app values at absolute paths as one change, then raises the events it causes. */
    void write(Map<String, Object> values) {
        synchronized (backend) {
            long now = System.currentTimeMillis();
            Object root = backend.database;
            for (Map.Entry<String, Object> e : values.entrySet()) {
                root = Values.put(root, e.getKey(), Values.toTree(e.getValue(), true, now));
            }
            backend.database = root;
            // Child events are raised before value events, so a value event sees the children already added.
            for (Registration r : registrations) if (r.listener instanceof ChildEventListener) update(r);
            for (Registration r : registrations) if (r.listener instanceof ValueEventListener) update(r);
        }
    }

    void write(String path, Object value) {
        write(Collections.singletonMap(path, value));
    }

    Object read(String path) {
        synchronized (backend) {
            return Values.child(backend.database, path);
        }
    }

    void add(Query query, Object listener) {
        synchronized (backend) {
            Registration r = new Registration(query, listener);
            registrations.add(r);
            deliver(r, query.view(backend.database));
        }
    }

    void addOnce(Query query, ValueEventListener listener) {
        DataSnapshot snapshot;
        synchronized (backend) {
            snapshot = new DataSnapshot(query.getRef(), query.view(backend.database));
        }
        backend.post(() -> listener.onDataChange(snapshot));
    }

    void remove(Query query, Object listener) {
        synchronized (backend) {
            for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
                Registration r = it.next();
                if (r.listener == listener && query.covers(r.query)) {
                    r.removed = true;
                    it.remove();
                }
            }
        }
    }

    private void update(Registration r) {
        Object now = r.query.view(backend.database);
        if (!Objects.equals(now, r.last)) deliver(r, now);
    }

    @SuppressWarnings("unchecked")
    private void deliver(Registration r, Object now) {
        Object before = r.last;
        r.last = now;
        DatabaseReference ref = r.query.getRef();
        if (r.listener instanceof ValueEventListener) {
            ValueEventListener listener = (ValueEventListener) r.listener;
            DataSnapshot snapshot = new DataSnapshot(ref, now);
            post(r, () -> listener.onDataChange(snapshot));
            return;
        }
        ChildEventListener listener = (ChildEventListener) r.listener;
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : Collections.emptyMap();
        Map<String, Object> fresh = now instanceof Map ? (Map<String, Object>) now : Collections.emptyMap();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (fresh.containsKey(e.getKey())) continue;
            DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            post(r, () -> listener.onChildRemoved(snapshot));
        }
        String previous = null;
        for (Map.Entry<String, Object> e : fresh.entrySet()) {
            String before1 = previous;
            previous = e.getKey();
            Object was = old.get(e.getKey());
            if (e.getValue().equals(was)) continue;
            DataSnapshot snapshot = new DataSnapshot(ref.child(e.getKey()), e.getValue());
            if (was == null) post(r, () -> listener.onChildAdded(snapshot, before1));
            else post(r, () -> listener.onChildChanged(snapshot, before1));
        }
    }

    private void post(Registration r, Runnable event) {
        backend.post(() -> {
            if (!r.removed) event.run();
        });
    }

    /**
     * A new child key: 8 characters of the time, then 12 random ones, in an alphabet whose characters sort
     * in ASCII order, so keys sort in the order they were made (within one millisecond the random part is
     * counted up).
     */
    synchronized String pushKey() {
        long time = System.currentTimeMillis();
        if (time == lastPushTime) {
            int i = lastPushSuffix.length - 1;
            while (i >= 0 && lastPushSuffix[i] == PUSH_CHARS.charAt(63)) lastPushSuffix[i--] = PUSH_CHARS.charAt(0);
            if (i >= 0) lastPushSuffix[i] = PUSH_CHARS.charAt(PUSH_CHARS.indexOf(lastPushSuffix[i]) + 1);
        } else {
            lastPushTime = time;
            for (int i = 0; i < lastPushSuffix.length; i++) lastPushSuffix[i] = PUSH_CHARS.charAt(random.nextInt(64));
        }
        char[] prefix = new char[8];
        for (int i = 7; i >= 0; i--, time /= 64) prefix[i] = PUSH_CHARS.charAt((int) (time % 64));
        return new String(prefix) + new String(lastPushSuffix);
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        Object last;
        volatile boolean removed;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }
    }
}
