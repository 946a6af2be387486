package com.google.firebase.auth;

/** Stand-in for firebase-auth's OAuthProvider: names the provider of a web sign-in (see FirebaseAuth). */
public class OAuthProvider {
    private OAuthProvider() {
    }

    public static Builder newBuilder(String providerId, FirebaseAuth auth) {
        return new Builder();
    }

    public static class Builder {
        private Builder() {
        }

        public OAuthProvider build() {
            return new OAuthProvider();
        }
    }
}
