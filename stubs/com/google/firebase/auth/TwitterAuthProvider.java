package com.google.firebase.auth;

/** Stand-in for firebase-auth's TwitterAuthProvider: a credential from an X (Twitter) token and secret. */
public class TwitterAuthProvider {
    public static AuthCredential getCredential(String token, String secret) {
        return new OAuthCredential("twitter.com", token, secret);
    }
}
