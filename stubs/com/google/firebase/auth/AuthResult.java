package com.google.firebase.auth;

/** Stand-in for firebase-auth's AuthResult: the user a stand-in sign-in signed in, and its credential. */
public class AuthResult {
    private final FirebaseUser user;
    private final AuthCredential credential;

    AuthResult(FirebaseUser user, AuthCredential credential) {
        this.user = user;
        this.credential = credential;
    }

    public FirebaseUser getUser() {
        return user;
    }

    public AuthCredential getCredential() {
        return credential;
    }

    /** No identity provider runs here, so there is no provider profile. */
    public AdditionalUserInfo getAdditionalUserInfo() {
        return null;
    }

    @Override
    public String toString() {
        return "AuthResult(" + user + ")";
    }
}
