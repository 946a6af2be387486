package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.standin.Backend;

/**
 * Stand-in for firebase-dynamic-links' FirebaseDynamicLinks: the link an intent carries is its data URI,
 * handed back as PendingDynamicLinkData; an intent without data gives none (a null result).
 */
public class FirebaseDynamicLinks {

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static FirebaseDynamicLinks getInstance(FirebaseApp app) {
        return Backend.of(app).service(FirebaseDynamicLinks.class, FirebaseDynamicLinks::new);
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri link = intent == null ? null : intent.getData();
        return Tasks.forResult(link == null ? null : new PendingDynamicLinkData(link));
    }
}
