package com.google.firebase.storage;

/** Stand-in for firebase-storage's StorageMetadata: built by the code for putFile, which accepts it. */
public class StorageMetadata {
    private final String cacheControl;

    private StorageMetadata(String cacheControl) {
        this.cacheControl = cacheControl;
    }

    public static class Builder {
        private String cacheControl;

        public Builder setCacheControl(String cacheControl) {
            this.cacheControl = cacheControl;
            return this;
        }

        public StorageMetadata build() {
            return new StorageMetadata(cacheControl);
        }
    }
}
