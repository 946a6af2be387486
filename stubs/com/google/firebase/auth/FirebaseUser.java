package com.google.firebase.auth;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for firebase-auth's FirebaseUser: the signed-in user of the stand-in FirebaseAuth. Its provider
 * data lists the "firebase" entry, then the sign-in provider's for a credential sign-in.
 */
public class FirebaseUser {
    private final String uid;
    private final boolean anonymous;
    private final List<UserInfo> providerData = new ArrayList<>();

    /** providerId: the identity provider a credential sign-in went through, or null. */
    public FirebaseUser(String uid, boolean anonymous, String providerId) {
        this.uid = uid;
        this.anonymous = anonymous;
        providerData.add(new UserInfo("firebase"));
        if (providerId != null) providerData.add(new UserInfo(providerId));
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    /** No sign-in here brings a profile, and the code sets none, so a user has no name, photo or email. */
    public String getDisplayName() {
        return null;
    }

    public Uri getPhotoUrl() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    @Override
    public String toString() {
        return "FirebaseUser(" + uid + (anonymous ? ", anonymous)" : ")");
    }
}
