package com.google.firebase.storage;

/** Stand-in for firebase-storage's StorageMetadata: built by the code for putFile, which accepts it. */
public class StorageMetadata {
    private StorageMetadata() {
    }

    public static class Builder {
        public Builder setCacheControl(String cacheControl) {
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata();
        }
    }
}
