package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.standin.Values;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for firebase-database's DatabaseReference: a location in the stand-in database
 * ({@link FirebaseDatabase}). Writes apply at once (ServerValue.TIMESTAMP becomes the time of the write) and
 * return tasks that have already succeeded. Priorities are accepted but not kept: nothing the code runs
 * orders by priority.
 */
public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String path) {
        String child = Values.normalize(path);
        return new DatabaseReference(database, this.path.isEmpty() ? child : this.path + "/" + child);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public FirebaseDatabase getDatabase() {
        return database;
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public void setValue(Object value, CompletionListener listener) {
        setValue(value);
        database.backend.post(() -> listener.onComplete(null, this));
    }

    public void setValue(Object value, Object priority, CompletionListener listener) {
        setValue(value, listener);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) values.put(child(e.getKey()).path, e.getValue());
        database.write(values);
        return Tasks.forResult(null);
    }

    /** Runs the handler once on the current data and commits its result at once, as one write. */
    public void runTransaction(Transaction.Handler handler) {
        Transaction.Result result = null;
        DatabaseError error = null;
        DataSnapshot snapshot;
        synchronized (database.backend) {
            MutableData data = new MutableData(Values.toPlain(database.read(path), true));
            try {
                result = handler.doTransaction(data);
            } catch (RuntimeException e) {
                error = DatabaseError.fromException(e);
            }
            if (result != null) database.write(path, result.data.getValue());
            snapshot = new DataSnapshot(this, database.read(path));
        }
        boolean committed = result != null;
        DatabaseError failure = error;
        database.backend.post(() -> handler.onComplete(failure, committed, snapshot));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && other.toString().equals(toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return database.url() + "/" + path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
