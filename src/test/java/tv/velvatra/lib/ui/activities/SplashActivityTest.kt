/*
 * Covers the Splash screen against an empty backend in four tests. setUp prepares the SDK test
 * environment. Three tests init the SDK, trigger the Splash either by a custom login with
 * launchAfterLogin or by launch after a finished login, and let runStartedSplash build it from the
 * started intent. They wait for it to finish and expect the map to start, or an error dialog with
 * nothing started. The last test shows the loading dialog on a plain host activity to check its
 * timeout while the host is stopped.
 */
package tv.velvatra.lib.ui.activities

import android.app.Application
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.velvatra.lib.VelvatraConfig
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.managers.FeatureFlagManager
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.newsConfig
import tv.velvatra.lib.reporterDocument
import tv.velvatra.lib.startSdkTest
import tv.velvatra.lib.ui.dialogs.SplashLoadingDialogFragment
import tv.velvatra.test.BackendRule
import java.time.Duration
import tv.velvatra.test.startNextActivity

/**
 * The Splash: a custom login with launchAfterLogin (J6) and the launch of a logged-in reporter
 * (J8) both end on the Map; a failed custom login shows the Splash's error dialog.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @get:Rule
    val backend = BackendRule()

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = startSdkTest()
    }

    /** Runs the Splash that the SDK started and returns it once it has finished. */
    private fun runStartedSplash(): SplashActivity {
        // Builds the activity from the application's next started intent; the class check fails
        // fast if something other than the Splash was started.
        val splash = startNextActivity(app)
        assertEquals(SplashActivity::class.java.name, splash.javaClass.name)
        return splash as SplashActivity
    }

    private fun assertMapOpened() {
        assertEquals(MapsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun customLoginWithLaunchGoesThroughTheSplashToTheMap() {
        VelvatraSDK.init(app, newsConfig)
        // launchAfterLogin makes the login itself start the Splash, with no separate launch call.
        VelvatraSDK.customLogin("Dana Reporter", launchAfterLogin = true)

        val splash = runStartedSplash()
        awaitUntil { splash.isFinishing }
        assertMapOpened()
        val uid = VelvatraSDK.getVelvatraUser()!!.uid
        // The name passed to customLogin becomes the reporter's displayName.
        assertEquals("Dana Reporter", reporterDocument(uid)!!["displayName"])
    }

    @Test
    fun launchOfALoggedInReporterFetchesTheFlagsAndOpensTheMap() {
        VelvatraSDK.init(app, newsConfig)
        VelvatraSDK.customLogin("Dana Reporter")
        // Launch waits until the login has finished, so the Splash sees a logged-in reporter.
        awaitUntil { VelvatraSDK.isVelvatraUserLogin() }
        VelvatraSDK.launch()

        val splash = runStartedSplash()
        awaitUntil { splash.isFinishing }
        // The flag reads true here only after the Splash has fetched the affiliate's flags.
        assertTrue(FeatureFlagManager.isNewStreamingSdk())
        assertMapOpened()
    }

    @Test
    fun failedCustomLoginShowsTheErrorAndCloses() {
        // NOPE9 is a code the backend does not know, so the custom login fails.
        VelvatraSDK.init(app, VelvatraConfig("news-secret", "NOPE9", guestLoginEnable = true))
        VelvatraSDK.customLogin("Dana Reporter", launchAfterLogin = true)

        val splash = runStartedSplash()
        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Affiliate not found", dialog.findViewById<TextView>(android.R.id.message).text.toString())
        // button1 is the dialog's positive button; tapping it lets the Splash finish.
        dialog.findViewById<Button>(android.R.id.button1).performClick()
        awaitUntil { splash.isFinishing }
        // No map is started after the failure.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theSplashDialogTimesOutWhileTheAppIsInTheBackground() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        // A bare FragmentActivity hosts the dialog, so the timeout is tested apart from the
        // Splash's own flow.
        SplashLoadingDialogFragment.newInstance().show(host.get().supportFragmentManager, "splash")
        // Pending work runs first, so the dialog is in place before the host is backgrounded.
        backend.idle()

        host.pause().stop()
        // Six seconds of main-looper time pass while the host is stopped, and the dialog has to
        // remove itself within them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(null, host.get().supportFragmentManager.findFragmentByTag("splash"))
    }
}
