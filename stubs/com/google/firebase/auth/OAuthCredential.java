package com.google.firebase.auth;

/** Stand-in for firebase-auth's OAuthCredential: an OAuth provider's access token and secret. */
public class OAuthCredential extends AuthCredential {
    private final String secret;

    OAuthCredential(String provider, String accessToken, String secret) {
        super(provider, accessToken);
        this.secret = secret;
    }

    public String getAccessToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
