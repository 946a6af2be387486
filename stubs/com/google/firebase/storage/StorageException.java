package com.google.firebase.storage;

import com.google.firebase.FirebaseException;

/** Stand-in for firebase-storage's StorageException, with the error codes the stand-in Storage gives. */
public class StorageException extends FirebaseException {
    public static final int ERROR_UNKNOWN = -13000;
    public static final int ERROR_OBJECT_NOT_FOUND = -13010;
    public static final int ERROR_CANCELED = -13040;

    /**
     * The code only picks the message; the real class also keeps it for getErrorCode().
     */
    StorageException(int errorCode, Throwable cause) {
        super(message(errorCode), cause);
    }

    private static String message(int errorCode) {
        switch (errorCode) {
            case ERROR_OBJECT_NOT_FOUND:
                return "Object does not exist at location.";
            case ERROR_CANCELED:
                return "The operation was cancelled.";
            default:
                return "An unknown error occurred, please check the HTTP result code and inner exception for server response.";
        }
    }
}
