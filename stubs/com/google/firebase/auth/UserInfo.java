package com.google.firebase.auth;

import android.net.Uri;

/**
 * Stand-in for firebase-auth's UserInfo: one provider entry of a FirebaseUser. No identity provider runs
 * here, so no entry has a name or photo.
 */
public class UserInfo {
    private final String providerId;

    UserInfo(String providerId) {
        this.providerId = providerId;
    }

    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    @Override
    public String toString() {
        return "UserInfo(" + providerId + ")";
    }
}
