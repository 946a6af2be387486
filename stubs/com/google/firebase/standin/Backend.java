package com.google.firebase.standin;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Base64;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;

/**
 * Not a Firebase class: the in-memory backend behind the Firebase stand-ins (Auth, Realtime Database,
 * Firestore, Storage, Functions). There is one per FirebaseApp instance, so an app made again after
 * FirebaseApp.clearInstancesForTest() starts fresh. It is loaded when first needed from the JSON data file
 * that the system property {@value #DATA_FILE_PROPERTY} names (no property: an empty backend):
 * <pre>
 * { "database":  { RTDB tree },
 *   "firestore": { "collection/doc/...": { fields } },
 *   "storage":   { "gs://bucket/path": "base64 bytes" },
 *   "auth":      { "uid": "u1", "anonymous": false } }   (optional: a user already signed in)
 * </pre>
 * Every section is optional. Access to the state is synchronized on the backend; listener callbacks are
 * posted to the main looper, as the real SDKs deliver them.
 */
public final class Backend {
    public static final String DATA_FILE_PROPERTY = "velvatra.backend";

    private static final Map<FirebaseApp, Backend> BACKENDS = new IdentityHashMap<>();

    public final FirebaseApp app;
    /** Realtime Database tree (see {@link Values}); replaced, never changed in place. */
    public Object database;
    /** Firestore documents by path, each a map of fields that is replaced, never changed in place. */
    public final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    /** Stored files by "gs://bucket/path". */
    public final Map<String, byte[]> files = new HashMap<>();
    /** The user signed in on this app, or null. */
    public FirebaseUser currentUser;
    /** Custom tokens handed out by the getCustomToken callable, with the uid each signs in. */
    public final Map<String, String> customTokens = new HashMap<>();

    private final Map<Object, Object> services = new HashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    private Backend(FirebaseApp app) {
        this.app = app;
    }

    public static Backend of(FirebaseApp app) {
        synchronized (BACKENDS) {
            Backend backend = BACKENDS.get(app);
            if (backend == null) {
                backend = new Backend(app);
                backend.load(System.getProperty(DATA_FILE_PROPERTY));
                BACKENDS.put(app, backend);
            }
            return backend;
        }
    }

    /** The one instance of a service (FirebaseAuth, FirebaseDatabase, ...) under this key for this app. */
    @SuppressWarnings("unchecked")
    public synchronized <T> T service(Object key, Supplier<T> create) {
        return (T) services.computeIfAbsent(key, k -> create.get());
    }

    public void post(Runnable runnable) {
        main.post(runnable);
    }

    @SuppressWarnings("unchecked")
    private void load(String path) {
        if (path == null || path.isEmpty()) return;
        Map<String, Object> data;
        try (Reader reader = new FileReader(path)) {
            data = (Map<String, Object>) Values.fromJson(JsonParser.parseReader(reader));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the backend data file " + path, e);
        }
        long now = System.currentTimeMillis();
        database = Values.toTree(data.get("database"), true, now);
        Map<String, Object> docs = (Map<String, Object>) data.get("firestore");
        if (docs != null) {
            for (Map.Entry<String, Object> doc : docs.entrySet()) {
                documents.put(doc.getKey(), (Map<String, Object>) Values.toTree(doc.getValue(), false, now));
            }
        }
        Map<String, Object> stored = (Map<String, Object>) data.get("storage");
        if (stored != null) {
            for (Map.Entry<String, Object> file : stored.entrySet()) {
                files.put(file.getKey(), Base64.getDecoder().decode((String) file.getValue()));
            }
        }
        Map<String, Object> auth = (Map<String, Object>) data.get("auth");
        if (auth != null && auth.get("uid") != null) {
            currentUser = new FirebaseUser((String) auth.get("uid"), Boolean.TRUE.equals(auth.get("anonymous")), null);
        }
    }
}
