package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.standin.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for firebase-storage's FirebaseStorage: one bucket of the app's in-memory {@link Backend}, which
 * keeps each object's bytes by "gs://bucket/path". A download URL is a file: Uri of a copy of the object in
 * the app's cache, so an image loader can open it; a missing object fails with ERROR_OBJECT_NOT_FOUND.
 */
public class FirebaseStorage {
    final Backend backend;
    final String bucket;

    private FirebaseStorage(Backend backend, String bucket) {
        this.backend = backend;
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance(FirebaseApp app, String url) {
        if (!url.startsWith("gs://")) {
            throw new IllegalArgumentException("Please use a gs:// URL for your Firebase Storage bucket.");
        }
        String bucket = url.substring("gs://".length()).replaceAll("/+$", "");
        Backend backend = Backend.of(app);
        return backend.service("storage:" + bucket, () -> new FirebaseStorage(backend, bucket));
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference getReference(String location) {
        return getReference().child(location);
    }

    void store(String path, byte[] bytes) {
        synchronized (backend) {
            backend.files.put("gs://" + bucket + "/" + path, bytes);
        }
    }

    Task<Uri> downloadUrl(String path) {
        byte[] bytes;
        synchronized (backend) {
            bytes = backend.files.get("gs://" + bucket + "/" + path);
        }
        if (bytes == null) return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, null));
        File copy = new File(backend.app.getApplicationContext().getCacheDir(), "firebase-storage/" + bucket + "/" + path);
        copy.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(copy)) {
            out.write(bytes);
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, e));
        }
        return Tasks.forResult(Uri.fromFile(copy));
    }
}
