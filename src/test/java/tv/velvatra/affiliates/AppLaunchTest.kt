/*
 * Robolectric tests of the app's launch path, each starting from startSdkTest with a backend from
 * BackendRule. startMainActivity opens LaunchActivity with a launcher intent, then sets up the
 * MainActivity that LaunchActivity starts. awaitStartedActivity takes one intent from the shadow
 * application's queue of started activities, so each step uses up one start. The tests check three
 * paths: a dynamic link's parameters reach DynamicLinkManager and lead to AuthActivity, and a
 * signed-in, registered user goes through SplashActivity to MapsActivity. With no network, the
 * dialog's two buttons either retry or finish MainActivity.
 */
package tv.velvatra.affiliates

import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import tv.velvatra.affiliates.activities.LaunchActivity
import tv.velvatra.affiliates.activities.MainActivity
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.managers.DynamicLinkManager
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.sharedPrefs.PrefsProvider
import tv.velvatra.lib.startSdkTest
import tv.velvatra.lib.ui.activities.AuthActivity
import tv.velvatra.lib.ui.activities.SplashActivity
import tv.velvatra.stream.firebase.FirebaseInstanceSingleton
import tv.velvatra.test.BackendRule
import tv.velvatra.test.setOnline

/**
 * The app's start (J1): the launcher activity (with or without a dynamic link), the host's splash,
 * then the SDK's first screen.
 */
@RunWith(RobolectricTestRunner::class)
class AppLaunchTest {
    @get:Rule
    val backend = BackendRule("start/backend.json")
    private lateinit var app: Application

    @Before
    fun setUp() {
        app = startSdkTest()
    }

    @Test
    fun aNewUserWithADynamicLinkIsShownTheAuthScreen() {
        // The query parameters affiliateCode, affiliateId and eventId must show up unchanged in
        // DynamicLinkManager once MainActivity is set up.
        startMainActivity(Uri.parse("https://velvatra.example/join?affiliateCode=NEWS1&affiliateId=aff1&eventId=evParade"))

        assertEquals(AuthActivity::class.java.name, awaitStartedActivity().component!!.className)
        assertEquals("NEWS1", DynamicLinkManager.affiliateCode)
        assertEquals("aff1", DynamicLinkManager.affiliateId)
        assertEquals("evParade", DynamicLinkManager.eventId)
    }

    @Test
    fun aLoggedInUserGoesThroughTheSplashToTheMap() {
        FirebaseInstanceSingleton.getInstance(app).firebaseAuth.signInAnonymously()
        // With a signed-in user, the registered-reporter flag and an affiliate id stored,
        // MainActivity is expected to open SplashActivity instead of AuthActivity.
        PrefsProvider(app).apply {
            putCurrentReporterRegister(true)
            putAffiliateId("aff1")
        }
        startMainActivity()

        val splash = awaitStartedActivity()
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // The splash intent is only queued, and building and setting up SplashActivity from it is
        // what starts MapsActivity.
        Robolectric.buildActivity(SplashActivity::class.java, splash).setup()
        assertEquals(MapsActivity::class.java.name, awaitStartedActivity().component!!.className)
    }

    @Test
    fun withNoNetworkTheDialogRetriesOrLeaves() {
        setOnline(app, false)
        // Pausing and resuming takes MainActivity through a resume while offline, after which one
        // dialog, and only one, must be showing.
        startMainActivity().pause().resume()
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.isShowing })
        setOnline(app, true)
        // Back online, the positive button retries and the launch goes on to AuthActivity.
        networkDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(AuthActivity::class.java.name, awaitStartedActivity().component!!.className)

        setOnline(app, false)
        val main = startMainActivity().get()
        networkDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        backend.idle()
        assertTrue(main.isFinishing)
    }

    /** Starts the launcher activity as a launcher does (or a dynamic link), then the activity it opens. */
    private fun startMainActivity(link: Uri? = null): ActivityController<MainActivity> {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, LaunchActivity::class.java).setData(link)
        Robolectric.buildActivity(LaunchActivity::class.java, launcher).setup()
        val main = awaitStartedActivity()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, main).setup()
    }

    private fun awaitStartedActivity(): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so each call waits for the next
        // start.
        awaitUntil { started = shadowOf(app).nextStartedActivity; started != null }
        return started!!
    }

    private fun networkDialog(): AlertDialog {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        return dialog
    }
}
