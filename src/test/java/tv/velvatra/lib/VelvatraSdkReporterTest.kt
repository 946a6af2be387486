package tv.velvatra.lib

import android.app.Application
import android.content.Context
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.json.JSONObject
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import tv.velvatra.lib.ui.activities.AuthActivity
import tv.velvatra.lib.ui.RecordingCallback
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.test.BackendRule

/**
 * The jobs of a reporter signed in by the host: custom login (J6), a new push token (J17),
 * notifications on and off (J18) and logout (J19).
 */
@RunWith(RobolectricTestRunner::class)
class VelvatraSdkReporterTest {
    @get:Rule
    val backend = BackendRule()
    private lateinit var app: Application
    private val callback = RecordingCallback()

    @Before
    fun setUp() {
        app = startSdkTest()
        VelvatraSDK.init(app, newsConfig, callback)
        VelvatraSDK.customLogin("Dana Reporter", "https://img.example/dana.png", "dana@example.org")
        awaitUntil { VelvatraSDK.isVelvatraUserLogin() && reporterDocument()?.get("displayName") != null }
    }

    @Test
    fun customLoginSignsTheReporterInUnderTheConfiguredAffiliate() {
        assertEquals("aff1", VelvatraSDK.getAffiliateId())
        assertEquals("Velvatra News", VelvatraSDK.getAffiliateName())
        assertEquals("Dana Reporter", reporterDocument()!!["displayName"])
        assertEquals("https://img.example/dana.png", reporterDocument()!!["img"])
        assertEquals("dana@example.org", reporterDocument()!!["email"])
    }

    @Test
    fun aNewPushTokenIsWrittenToTheReporter() {
        deviceHasPushToken("fcm-token-1")
        VelvatraSDK.processNewToken(app)
        awaitUntil { reporterDocument()!!["FCMToken"] == "fcm-token-1" }
    }

    /**
     * The token that Cloud Messaging handed this device, as its own cache on the device keeps it
     * (its service can't be reached here, so the app reads it from there).
     */
    private fun deviceHasPushToken(token: String) {
        val firebaseApp = FirebaseInstanceSingleton.getInstance(app).app
        // Cloud Messaging has run on this device before (else it takes its cache for a restored backup's)
        File(ContextCompat.getNoBackupFilesDir(app), "com.google.android.gms.appid-no-backup").createNewFile()
        val versionCode = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
        val cached = JSONObject(mapOf("token" to token, "appVersion" to "$versionCode", "timestamp" to System.currentTimeMillis()))
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("${firebaseApp.persistenceKey}|T|${firebaseApp.options.gcmSenderId}|*", cached.toString()).commit()
    }

    @Test
    fun notificationsTurnOffAndOnLocallyAndOnTheReporter() {
        VelvatraSDK.disableNotifications()
        awaitUntil { reporterDocument()!!["notificationsDisabled"] == true }
        assertFalse(VelvatraSDK.isNotificationsEnabled(app))
        VelvatraSDK.enableNotifications()
        awaitUntil { reporterDocument()!!["notificationsDisabled"] == false }
        assertTrue(VelvatraSDK.isNotificationsEnabled(app))
    }

    @Test
    fun logoutSignsOutAndOpensTheAuthScreenAgain() {
        VelvatraSDK.disableNotifications()
        VelvatraSDK.logout(app)
        assertFalse(VelvatraSDK.isVelvatraUserLogin())
        assertNull(VelvatraSDK.getVelvatraUser())
        assertTrue(VelvatraSDK.isNotificationsEnabled(app))
        assertTrue(callback.heard.contains("onLogout()"))
        assertEquals(AuthActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
