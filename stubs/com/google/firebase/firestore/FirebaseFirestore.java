package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.Timestamp;
import com.google.firebase.standin.Backend;
import com.google.firebase.standin.Values;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for firebase-firestore's FirebaseFirestore: the documents of one FirebaseApp, kept by path in the
 * app's in-memory {@link Backend} (seeded from the data file). set (with merge), update and the FieldValue
 * sentinels apply at once; snapshot listeners on a document or a collection get the current state when
 * added and again after every change to it, posted to the main looper.
 */
public class FirebaseFirestore {
    final Backend backend;
    private final List<Listen> listens = new ArrayList<>();

    private FirebaseFirestore(Backend backend) {
        this.backend = backend;
    }

    public static FirebaseFirestore getInstance(FirebaseApp app) {
        Backend backend = Backend.of(app);
        return backend.service(FirebaseFirestore.class, () -> new FirebaseFirestore(backend));
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** A set: the whole document, or merged into what is there. */
    Task<Void> set(String path, Object data, boolean merge) {
        synchronized (backend) {
            Map<String, Object> fields = fields(data);
            Map<String, Object> old = merge ? backend.documents.get(path) : null;
            // Without merge, this stub removes a field given FieldValue.delete(), where the real
            // SDK throws IllegalArgumentException.
            store(path, merge(old == null ? new LinkedHashMap<>() : old, fields, Timestamp.now()));
        }
        return Tasks.forResult(null);
    }

    /** An update: fields by dotted path, each replaced whole; fails when the document doesn't exist. */
    Task<Void> update(String path, Map<String, Object> fieldPaths) {
        synchronized (backend) {
            Map<String, Object> old = backend.documents.get(path);
            if (old == null) {
                return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: projects/"
                        + backend.app.getOptions().getProjectId() + "/databases/(default)/documents/" + path));
            }
            Timestamp now = Timestamp.now();
            Map<String, Object> doc = old;
            for (Map.Entry<String, Object> e : fieldPaths.entrySet()) {
                doc = put(doc, e.getKey().split("\\."), 0, resolve(Values.toTree(e.getValue(), false, 0), now));
            }
            store(path, doc);
        }
        return Tasks.forResult(null);
    }

    DocumentSnapshot document(String path) {
        synchronized (backend) {
            return new DocumentSnapshot(path, backend.documents.get(path));
        }
    }

    QuerySnapshot documents(String collection) {
        synchronized (backend) {
            return new QuerySnapshot(view(collection));
        }
    }

    ListenerRegistration listen(String path, boolean collection, EventListener<?> listener) {
        Listen listen = new Listen(path, collection, listener);
        synchronized (backend) {
            listens.add(listen);
            deliver(listen, current(listen));
        }
        return () -> {
            synchronized (backend) {
                listen.removed = true;
                listens.remove(listen);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> fields(Object data) {
        Object fields = Values.toTree(data, false, 0);
        if (!(fields instanceof Map)) throw new IllegalArgumentException("Invalid data. Data must be a Map or a suitable POJO object");
        return (Map<String, Object>) fields;
    }

    private void store(String path, Map<String, Object> doc) {
        backend.documents.put(path, doc);
        for (Listen listen : listens) {
            Object now = current(listen);
            if (!Objects.equals(now, listen.last)) deliver(listen, now);
        }
    }

    /** What a listener sees now: its collection's documents, or its document. */
    private Object current(Listen listen) {
        return listen.collection ? view(listen.path) : backend.documents.get(listen.path);
    }

    /** The documents directly in a collection, by id. */
    private Map<String, Map<String, Object>> view(String collection) {
        Map<String, Map<String, Object>> docs = new LinkedHashMap<>();
        String prefix = collection + "/";
        for (Map.Entry<String, Map<String, Object>> e : backend.documents.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            if (e.getKey().indexOf('/', prefix.length()) < 0) docs.put(e.getKey(), e.getValue());
        }
        return docs;
    }

    @SuppressWarnings("unchecked")
    private void deliver(Listen listen, Object now) {
        listen.last = now;
        Object snapshot = listen.collection
                ? new QuerySnapshot((Map<String, Map<String, Object>>) now)
                : new DocumentSnapshot(listen.path, (Map<String, Object>) now);
        EventListener<Object> listener = (EventListener<Object>) listen.listener;
        backend.post(() -> {
            if (!listen.removed) listener.onEvent(snapshot, null);
        });
    }

    /** Merges fields into a document: nested maps merge, other values replace, FieldValue.delete() removes. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> merge(Map<String, Object> doc, Map<String, Object> fields, Timestamp now) {
        Map<String, Object> out = new LinkedHashMap<>(doc);
        for (Map.Entry<String, Object> e : fields.entrySet()) {
            Object value = e.getValue();
            if (value instanceof Map && out.get(e.getKey()) instanceof Map) {
                out.put(e.getKey(), merge((Map<String, Object>) out.get(e.getKey()), (Map<String, Object>) value, now));
            } else if (value instanceof FieldValue && ((FieldValue) value).isDelete()) {
                out.remove(e.getKey());
            } else {
                out.put(e.getKey(), resolve(value, now));
            }
        }
        return out;
    }

    /** A copy of a document with the field at a dotted path set (a delete sentinel removes it). */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> put(Map<String, Object> doc, String[] path, int at, Object value) {
        Map<String, Object> out = new LinkedHashMap<>(doc);
        String key = path[at];
        if (at < path.length - 1) {
            Object child = out.get(key);
            out.put(key, put(child instanceof Map ? (Map<String, Object>) child : new LinkedHashMap<>(), path, at + 1, value));
        } else if (value instanceof FieldValue) {
            out.remove(key);
        } else {
            out.put(key, value);
        }
        return out;
    }

    /** A value with FieldValue.serverTimestamp() made the time of the write and deletes dropped. */
    @SuppressWarnings("unchecked")
    private static Object resolve(Object value, Timestamp now) {
        if (value instanceof FieldValue) return ((FieldValue) value).isDelete() ? value : now;
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                Object v = resolve(e.getValue(), now);
                // This stub silently drops a delete sentinel nested inside a map value, where a
                // real update() throws because such deletes must be at the top level.
                if (!(v instanceof FieldValue)) out.put(e.getKey(), v);
            }
            return out;
        }
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<Object>) value) out.add(resolve(item, now));
            return out;
        }
        return value;
    }

    private static final class Listen {
        final String path;
        final boolean collection;
        final EventListener<?> listener;
        Object last;
        volatile boolean removed;

        Listen(String path, boolean collection, EventListener<?> listener) {
            this.path = path;
            this.collection = collection;
            this.listener = listener;
        }
    }
}
