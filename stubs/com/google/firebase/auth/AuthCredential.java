package com.google.firebase.auth;

/** Stand-in for firebase-auth's AuthCredential: a provider id and the token the provider gave. */
public class AuthCredential {
    private final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }
}
