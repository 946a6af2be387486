/*
 * Takes a guest through the Auth screen in three tests. tapGuestButton builds the SDK from a given
 * config, opens the Auth screen and taps the guest option once it can be used. answerGdpr taps a
 * button in the dialog tagged gdprDialog. awaitDetailsScreen waits for the details screen to be
 * started for a result. Accepting leads to that screen, where the saved nickname reaches the
 * reporter's document before the Splash starts. Declining shows an error dialog, and a config that
 * already records acceptance skips the dialog entirely.
 */
package tv.velvatra.lib.ui.activities

import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraConfig
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.newsConfig
import tv.velvatra.lib.reporterDocument
import tv.velvatra.lib.startSdkTest
import tv.velvatra.lib.ui.RecordingCallback
import tv.velvatra.lib.ui.activities.updateDetails.UpdateUserDetailsActivity
import tv.velvatra.lib.ui.dialogs.GDPRShortDialogFragment
import tv.velvatra.test.BackendRule
import tv.velvatra.test.startNextActivity

/** J4: guest login from the Auth screen through the GDPR dialog, or a stored acceptance, and the details screen to the Splash. */
@RunWith(RobolectricTestRunner::class)
class AuthActivityGuestTest {

    @get:Rule
    val backend = BackendRule()

    /**
     * Assigned in tapGuestButton, which each test must call first.
     */
    private lateinit var app: Application
    private val callback = RecordingCallback()
    private lateinit var auth: AuthActivity

    /** Opens the Auth screen of the configured affiliate and taps the guest button. */
    private fun tapGuestButton(config: VelvatraConfig) {
        app = startSdkTest()
        VelvatraSDK.init(app, config, callback)
        VelvatraSDK.launch()
        auth = startNextActivity(app) as AuthActivity
        val guestButton = auth.findViewById<View>(R.id.anonymous_container)!!
        // isShown also requires every parent to be visible, so this waits for the whole section
        // holding the button.
        awaitUntil { guestButton.isShown && guestButton.isEnabled }

        guestButton.performClick()
    }

    private fun answerGdpr(buttonId: Int) {
        // The dialog is added asynchronously, so it is looked up only once it exists.
        awaitUntil { auth.supportFragmentManager.findFragmentByTag("gdprDialog") != null }
        val gdpr = auth.supportFragmentManager.findFragmentByTag("gdprDialog") as GDPRShortDialogFragment
        gdpr.requireView().findViewById<View>(buttonId).performClick()
    }

    private fun awaitDetailsScreen() = awaitUntil {
        // peek leaves the intent queued, so the test can still take it afterwards with
        // nextStartedActivityForResult.
        shadowOf(auth).peekNextStartedActivityForResult()?.intent?.component?.className == UpdateUserDetailsActivity::class.java.name
    }

    @Test
    fun guestAcceptsTheTermsNamesHimselfAndReachesTheSplash() {
        tapGuestButton(newsConfig)
        answerGdpr(R.id.btnAgree)

        awaitDetailsScreen()
        val forDetails = shadowOf(auth).nextStartedActivityForResult
        // 109 is the request code the Auth screen uses for the details screen; the result is fed
        // back under it below.
        assertEquals(109, forDetails.requestCode)
        val uid = VelvatraSDK.getVelvatraUser()!!.uid
        // A guest is stored with the custom provider, the same value later passed to
        // onUserSignUpSuccess.
        assertEquals("custom", reporterDocument(uid)!!["loginProvider"])

        // The details screen is built from the exact intent Auth started, so it receives the same
        // extras.
        val details = Robolectric.buildActivity(UpdateUserDetailsActivity::class.java, forDetails.intent).setup().get()
        details.findViewById<EditText>(R.id.et_nickname)!!.setText("Guest Ann")
        details.findViewById<View>(R.id.btnSaveDetails)!!.performClick()

        awaitUntil { details.isFinishing }
        assertEquals("Guest Ann", reporterDocument(uid)!!["displayName"])
        assertTrue(callback.heard.contains("onUserSignUpSuccess(custom)"))
        // The Splash start is recorded on the application, not on the Auth activity.
        assertEquals(SplashActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)

        // Feeding RESULT_OK back under the recorded request is what finishes the Auth screen.
        shadowOf(auth).receiveResult(forDetails.intent, Activity.RESULT_OK, null)
        awaitUntil { auth.isFinishing }
    }

    @Test
    fun guestWhoDeclinesTheTermsIsNotSignedUp() {
        tapGuestButton(newsConfig)
        answerGdpr(R.id.btnDisagree)

        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(auth.getString(R.string.velvatra_error_dialog_message_gdpr_not_accepted), message.text.toString())
        // Declining starts no activity at all.
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(callback.heard.none { it.startsWith("onUserSignUpSuccess") })
    }

    @Test
    fun aHostThatAcceptedTheTermsHasTheGuestSignedUpWithNoDialog() {
        tapGuestButton(VelvatraConfig(affiliateSecret = "news-secret", affiliateCode = "NEWS1", guestLoginEnable = true, hasAcceptedGDPR = true))

        awaitDetailsScreen()
        // With acceptance already in the config, the GDPR dialog fragment is never added.
        assertNull(auth.supportFragmentManager.findFragmentByTag("gdprDialog"))
    }
}
