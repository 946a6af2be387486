package tv.velvatra.lib

import android.app.Application
import androidx.work.WorkInfo
import androidx.work.WorkManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.velvatra.lib.managers.FeatureFlagManager
import tv.velvatra.lib.services.UpdaterDataWorker
import tv.velvatra.lib.ui.activities.AuthActivity
import tv.velvatra.lib.viewModels.SplashViewModel
import tv.velvatra.lib.ui.RecordingCallback
import tv.velvatra.test.BackendRule

/**
 * The jobs of a reporter signed in by the host: custom login (J6), feature flags (J8), a new push
 * token (J17), notifications on and off (J18) and logout (J19).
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

    private fun reporterDocument(): Map<String, Any?>? {
        val uid = VelvatraSDK.getVelvatraUser()?.uid ?: return null
        return velvatraBackend().documents["affiliates/aff1/reporters/$uid"]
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
    fun theSplashFetchesTheAffiliatesFeatureFlags() {
        SplashViewModel(app).getFeatureFlags()
        awaitUntil { FeatureFlagManager.isNewStreamingSdk() }
    }

    @Test
    fun aNewPushTokenRunsTheDataUpdater() {
        VelvatraSDK.processNewToken(app)
        awaitUntil {
            WorkManager.getInstance(app).getWorkInfosByTag(UpdaterDataWorker::class.java.name).get()
                .any { it.state == WorkInfo.State.SUCCEEDED }
        }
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
