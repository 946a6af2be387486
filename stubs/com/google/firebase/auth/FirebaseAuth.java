package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.standin.Backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Stand-in for firebase-auth's FirebaseAuth, a plain sign-in service: it signs in anonymously (a random
 * uid), with a custom token that the stand-in getCustomToken callable handed out (the uid it names), or with
 * a provider credential (a uid made from the provider and its token), and keeps the current user per app in
 * the app's {@link Backend} until signOut. No web sign-in page can run here, so
 * startActivityForSignInWithProvider ends as the real one does when no web sign-in completes: it fails with
 * a FirebaseAuthException saying that the web operation was canceled, and there is never a pending result.
 */
public class FirebaseAuth {
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final Backend backend;
    private final SecureRandom random = new SecureRandom();

    private FirebaseAuth(Backend backend) {
        this.backend = backend;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        Backend backend = Backend.of(app);
        return backend.service(FirebaseAuth.class, () -> new FirebaseAuth(backend));
    }

    public FirebaseUser getCurrentUser() {
        synchronized (backend) {
            return backend.currentUser;
        }
    }

    public Task<AuthResult> signInAnonymously() {
        synchronized (backend) {
            if (backend.currentUser != null && backend.currentUser.isAnonymous()) {
                return Tasks.forResult(new AuthResult(backend.currentUser, null));
            }
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            return signIn(new FirebaseUser(uid.toString(), true, null), null);
        }
    }

    public Task<AuthResult> signInWithCustomToken(String token) {
        synchronized (backend) {
            String uid = backend.customTokens.get(token);
            if (uid == null) {
                return Tasks.forException(new FirebaseAuthException("The custom token format is incorrect. Please check the documentation."));
            }
            return signIn(new FirebaseUser(uid, false, null), null);
        }
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        synchronized (backend) {
            String uid = hash(credential.getProvider() + ":" + credential.token).substring(0, 28);
            return signIn(new FirebaseUser(uid, false, credential.getProvider()), credential);
        }
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return Tasks.forException(new FirebaseAuthException("The web operation was canceled by the user."));
    }

    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public void signOut() {
        synchronized (backend) {
            backend.currentUser = null;
        }
    }

    private Task<AuthResult> signIn(FirebaseUser user, AuthCredential credential) {
        backend.currentUser = user;
        return Tasks.forResult(new AuthResult(user, credential));
    }

    private static String hash(String input) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
