package com.google.firebase.storage;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for firebase-storage's UploadTask: sends the bytes (or the content the Uri opens) to the
 * stand-in Storage in steps on the main looper, reporting progress as it starts and after each step, and stores the object
 * when all is sent. A source that can't be read fails with a StorageException caused by the read error.
 */
public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int STEP = 256 * 1024;

    private final StorageReference reference;
    private final Uri uri;
    private byte[] data;
    private int copied;

    UploadTask(StorageReference reference, byte[] bytes, Uri uri) {
        super(new TaskSnapshot(reference, 0, bytes == null ? -1 : bytes.length));
        this.reference = reference;
        this.data = bytes;
        this.uri = uri;
        reference.storage.backend.post(this::step);
    }

    private void step() {
        if (isComplete()) return;
        if (data == null) {
            try (InputStream in = reference.storage.backend.app.getApplicationContext().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                data = out.toByteArray();
            } catch (IOException | RuntimeException e) {
                source.trySetException(new StorageException(StorageException.ERROR_UNKNOWN, e));
                return;
            }
        }
        if (copied == 0) {
            // As the real upload does, the first progress event comes as the upload starts, with 0 bytes sent
            progress(new TaskSnapshot(reference, 0, data.length));
        }
        copied += Math.min(STEP, data.length - copied);
        progress(new TaskSnapshot(reference, copied, data.length));
        if (copied < data.length) {
            reference.storage.backend.post(this::step);
            return;
        }
        reference.storage.store(reference.path, data.clone());
        source.trySetResult(new TaskSnapshot(reference, copied, data.length));
    }

    public static class TaskSnapshot {
        private final StorageReference storage;
        private final long bytesTransferred;
        private final long totalByteCount;

        TaskSnapshot(StorageReference storage, long bytesTransferred, long totalByteCount) {
            this.storage = storage;
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
