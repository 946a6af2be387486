package com.google.firebase.auth;

import java.util.Map;

/** Stand-in for firebase-auth's AdditionalUserInfo: an identity provider's profile (none runs here). */
public interface AdditionalUserInfo {
    Map<String, Object> getProfile();
}
