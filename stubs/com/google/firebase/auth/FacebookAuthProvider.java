package com.google.firebase.auth;

/** Stand-in for firebase-auth's FacebookAuthProvider: a credential from a Facebook access token. */
public class FacebookAuthProvider {
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
