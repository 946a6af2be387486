package tv.velvatra.lib

import android.app.Application
import android.os.Looper
import androidx.work.WorkManagerInitializer
import androidx.work.impl.WorkManagerImpl
import com.facebook.FacebookSdk
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.standin.Backend
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import tv.velvatra.lib.managers.FeatureFlagManager
import tv.velvatra.lib.managers.VelvatraSDKInternal
import tv.velvatra.lib.repository.AuthRepository
import tv.velvatra.lib.repository.SplashRepository
import tv.velvatra.lib.repository.VelvatraRepository
import tv.velvatra.lib.util.FirebaseUtil
import tv.velvatra.test.setOnline
import tv.velvatra.stream.firebase.sharedPrefs.PreferencesHelper

/**
 * Starts a test on a fresh SDK, after BackendRule has given it a fresh backend: the singletons that
 * keep the application or the feature flags of an earlier test of the class are dropped, and WorkManager is set up as
 * the app's androidx.startup provider does.
 */
fun startSdkTest(): Application {
    for (type in listOf(VelvatraRepository::class.java, AuthRepository::class.java, SplashRepository::class.java, FirebaseUtil::class.java, PreferencesHelper::class.java)) {
        type.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    for (name in listOf("velvatraRepository", "applicationContext")) {
        VelvatraSDKInternal::class.java.getDeclaredField(name).apply { isAccessible = true }.set(VelvatraSDKInternal, null)
    }
    VelvatraSDKInternal::class.java.getDeclaredField("isCoreDataInitSuccessfully").apply { isAccessible = true }.set(VelvatraSDKInternal, false)
    FeatureFlagManager::class.java.getDeclaredField("reporterFlag").apply { isAccessible = true }.set(FeatureFlagManager, null)
    val application = RuntimeEnvironment.getApplication()
    setOnline(application, true)
    // The Facebook SDK starts as the host's FacebookInitProvider starts it (with a test client token)
    FacebookSdk.setApplicationId(application.getString(R.string.velvatra_facebook_app_id))
    FacebookSdk.setClientToken("test-client-token")
    FacebookSdk.sdkInitialize(application)
    // The app runs in its main process, the one WorkManager schedules work in
    ShadowApplication.setProcessName(application.packageName)
    application.applicationInfo.processName = application.packageName
    // Cloud Messaging's token cache and WorkManager start again on this test's application, not the
    // one of an earlier test
    FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
    WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    WorkManagerImpl.setDelegate(null)
    WorkManagerInitializer().create(application)
    return application
}

/**
 * Runs the main looper until the condition holds, for work that hops between background threads
 * and main-looper callbacks.
 */
fun awaitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("Condition not met in $timeoutMillis ms")
}

/** The stand-in backend of the SDK's own Firebase app. */
fun velvatraBackend(): Backend = Backend.of(FirebaseApp.getInstance("VELVATRA"))

/**
 * The Firestore document of reporter [uid] (by default the one signed in) under [affiliateId] (by
 * default aff1), or null while nobody is signed in or the document isn't there.
 */
fun reporterDocument(uid: String? = VelvatraSDK.getVelvatraUser()?.uid, affiliateId: String? = "aff1"): Map<String, Any?>? {
    if (uid == null) return null
    return velvatraBackend().documents["affiliates/$affiliateId/reporters/$uid"]
}

/**
 * The news desk posts [text] to the chat of event [eventId] of affiliate aff1 that it holds with
 * reporter [reporterUid], as message [messageId] sent at [timestamp].
 */
fun postDeskMessage(eventId: String, reporterUid: String, messageId: String, text: String, timestamp: Long) {
    FirebaseUtil.getInstance(RuntimeEnvironment.getApplication()).getFirebaseDatabase()
        .child("eventMessages/aff1/$eventId/$reporterUid/$messageId").setValue(mapOf(
            "id" to messageId, "text" to text, "timestamp" to timestamp, "type" to "message",
            "sender" to mapOf("id" to "desk", "name" to "News desk", "avatar" to "")))
}

/** The config of a host of the backend's affiliate aff1. */
val newsConfig = VelvatraConfig(affiliateSecret = "news-secret", affiliateCode = "NEWS1", guestLoginEnable = true)
