package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.firebase.standin.Values;

/** Stand-in for firebase-storage's StorageReference: an object path in a bucket of the stand-in Storage. */
public class StorageReference {
    final FirebaseStorage storage;
    final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        return new StorageReference(storage, Values.normalize(path + "/" + pathString));
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(this, bytes, null);
    }

    public UploadTask putFile(Uri uri) {
        return new UploadTask(this, null, uri);
    }

    /** The metadata is accepted; the stand-in keeps only the bytes. */
    public UploadTask putFile(Uri uri, StorageMetadata metadata) {
        return putFile(uri);
    }

    /**
     * Gives a file: Uri of a cached copy, where the real SDK gives an https download URL.
     */
    public Task<Uri> getDownloadUrl() {
        return storage.downloadUrl(path);
    }

    @Override
    public String toString() {
        return "gs://" + storage.bucket + "/" + path;
    }
}
