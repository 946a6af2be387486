/*
 * Gives callers Firebase service handles that are bound to the FirebaseApp held by
 * FirebaseInstanceSingleton rather than to the default app. Each property is a getter, so each
 * read asks the singleton or the Firebase library again instead of caching a handle. Storage,
 * dynamic links and auth come straight from fields of the singleton; Firestore, Functions and the
 * Realtime Database are built from the app it returns. The class is open and keeps only the
 * context it was given.
 */
package tv.velvatra.stream.firebase.repositories

import android.content.Context

import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.functions.FirebaseFunctions
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageReference

import tv.velvatra.stream.firebase.FirebaseInstanceSingleton

open class FirebaseRepository(private val context: Context) {

    fun getVelvatraFirebase(): FirebaseApp {
        return FirebaseInstanceSingleton.getInstance(context).app
    }

    /**
     * Passing the app explicitly ties Firestore to getVelvatraFirebase(). Firebase.firestore with
     * no argument would use the default app.
     */
    val fireStoreDb: FirebaseFirestore
        get() = Firebase.firestore(getVelvatraFirebase())

    protected val functions: FirebaseFunctions
        get() = FirebaseFunctions.getInstance(getVelvatraFirebase())

    val profileImageStorageReference: StorageReference
        get() {
            // Profile images sit under the users_profile_image path of the singleton's storage
            // instance.
            return FirebaseInstanceSingleton.getInstance(context).firebaseStorage
                .getReference(STORAGE_REF_PHOTOS)
        }

    val firebaseDynamicLinks: FirebaseDynamicLinks
        get() {
            return FirebaseInstanceSingleton.getInstance(context).firebaseDynamicLinks
        }

    /**
     * Returns the root reference of the Realtime Database for the singleton's app, not a child
     * path.
     */
    val firebaseDatabase: DatabaseReference
        get() = FirebaseDatabase.getInstance(getVelvatraFirebase()).reference

    val firebaseAuth: FirebaseAuth
        get() {
            return FirebaseInstanceSingleton.getInstance(context).firebaseAuth
        }

    /**
     * Null when no user is signed in to the auth instance taken from the singleton.
     */
    val currentFirebaseUser: FirebaseUser?
        get() {
            return firebaseAuth.currentUser
        }

    companion object {
        private const val STORAGE_REF_PHOTOS = "users_profile_image"
    }
}
