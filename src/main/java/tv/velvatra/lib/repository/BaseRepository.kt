/*
 * Base for repositories that supplies a shared FirebaseUtil, the login provider names and the
 * stored login provider. It also gives the Firestore document of the signed-in user as a reporter
 * of the configured affiliate.
 */
package tv.velvatra.lib.repository

import android.content.Context
import com.google.firebase.firestore.DocumentReference
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.stream.firebase.repositories.FirebaseRepository

open class BaseRepository internal constructor(private val context: Context) : FirebaseRepository(context) {
    protected val firebaseUtil : FirebaseUtil = FirebaseUtil.getInstance(context)

    companion object{
        const val GUEST_PROVIDER: String = "custom"
        const val FACEBOOK_PROVIDER: String = "facebook"
        const val TWITTER_PROVIDER: String = "twitter"
    }
    /**
     * Resolves affiliates/{affiliateId}/reporters/{uid} and yields null when no affiliate id is
     * stored or no Firebase user is signed in, so callers must handle null before reading or
     * writing.
     */
    protected val currentReporterDocumentRef: DocumentReference?
        get() {
        val affiliatedId = VelvatraSDK.getAffiliateId(context)
        if (affiliatedId.isNullOrEmpty())
            return null
        if (currentFirebaseUser == null)
            return null
        return fireStoreDb
            .collection("affiliates")
            .document(affiliatedId)
            .collection("reporters")
            .document(currentFirebaseUser!!.uid)
    }

    protected val loginProvider: String?
        get() = prefsProvider.loginProvider

    /**
     * A new PrefsProvider is built on every access, including each read of loginProvider.
     */
    protected val prefsProvider: PrefsProvider
        get() = PrefsProvider(context)
}
