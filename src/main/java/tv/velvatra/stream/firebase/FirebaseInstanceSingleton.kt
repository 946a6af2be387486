package tv.velvatra.stream.firebase

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.storage.FirebaseStorage
import kotlin.jvm.JvmStatic

/**
 * This is a singleton class that instantiates the instance of Firebase
 * that the Velvatra App will use
 */
class FirebaseInstanceSingleton private constructor() {

    companion object {

        /**
         * Every call re-runs the configuration and decryption, but an app with this name is only
         * initialized once.
         */
        @JvmStatic
        fun getInstance(context: Context): FirebaseInstanceSingleton {

            // Make sure we configure Firebase when this is called.
            configureFirebaseVelvatra(context)

            return ourInstance
        }

        private val ourInstance = FirebaseInstanceSingleton()


        /**
         * Sets up the secondary Firebase app, initializing it only if it
         * does not exist yet
         */
        private fun configureFirebaseVelvatra(context: Context) {

            val firebaseOptions = FirebaseOptions.Builder()
                .setApplicationId("YOUR_FIREBASE_APP_ID")
                .setApiKey(
                    ApiHelper.decryptString(
                        context,
                        "iq+OfbVGFDWga52rijHYG1CAcxbAyw50Jygvl7QdjKvRa97q5PiJYouakaxKyuSjFomED8UF572UESBN5K5tQw=="
                    )
                )
                .setDatabaseUrl("https://demo-project.firebaseio.example")
                .setGcmSenderId("YOUR_GCM_SENDER_ID")
                .setStorageBucket("gs://demo-project.appspot.example")
                .setProjectId("demo-project")
                .build()


            //Initialize the secondary firebase app for Velvatra specific data
            if (shouldInitializeFirebaseApp(context, FIREBASE_APP_NAME)) {
                // getApp throws if this has not run, so callers must reach getInstance before
                // getApp.
                FirebaseApp.initializeApp(context, firebaseOptions, FIREBASE_APP_NAME)
            }
        }

        /**
         * Checks to see if a secondary Firebase app with the same name was already
         * initialized. Returns true if one that matches the name does NOT exist
         */
        private fun shouldInitializeFirebaseApp(context: Context, name: String): Boolean {
            val firebaseAppList = FirebaseApp.getApps(context)
            for (app in firebaseAppList) {
                // Names must match exactly. A primary app under another name never blocks this
                // one.
                if (app.name == name) return false
            }

            return true
        }

        /**
         * The same name is used to register the app and to look it up in getApp.
         */
        const val FIREBASE_APP_NAME = "VELVATRA"

    }

    val app: FirebaseApp get() = FirebaseApp.getInstance(FIREBASE_APP_NAME)

    val firebaseAuth: FirebaseAuth get() {
        return FirebaseAuth.getInstance(app)
    }

    val firebaseStorage: FirebaseStorage get() {
        // This bucket must match the one set in FirebaseOptions above.
        return FirebaseStorage.getInstance(app, "gs://demo-project.appspot.example")
    }

    val firebaseDynamicLinks: FirebaseDynamicLinks get() {
        return FirebaseDynamicLinks.getInstance(app)
    }
}
