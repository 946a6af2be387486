/*
 * Tests the Auth screen's affiliate-code step against an empty BackendRule. openAuthScreen runs
 * before each test: it initialises the SDK with only a secret and guest login, launches it and
 * waits until the code input is visible. A test then types a code, or starts a second Auth screen,
 * and uses awaitUntil to wait for the backend's answer to change which sections show. The
 * RecordingCallback reveals which verification result reached the host.
 */
package tv.velvatra.lib.ui.activities

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraConfig
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.startSdkTest
import tv.velvatra.lib.ui.RecordingCallback
import tv.velvatra.lib.ui.customViews.pinViews.PinView
import tv.velvatra.test.BackendRule
import tv.velvatra.test.startActivity
import tv.velvatra.test.startNextActivity

/** J3: the affiliate code typed into the Auth screen's pin view. */
@RunWith(RobolectricTestRunner::class)
class AuthActivityCodeTest {

    @get:Rule
    val backend = BackendRule()

    private val callback = RecordingCallback()
    private lateinit var activity: AuthActivity

    @Before
    fun openAuthScreen() {
        val app = startSdkTest()
        // No affiliate code is configured, so the launch stops at the code input rather than the
        // sign-up options.
        VelvatraSDK.init(app, VelvatraConfig("news-secret", guestLoginEnable = true), callback)
        VelvatraSDK.launch()
        activity = startNextActivity(app) as AuthActivity
        awaitUntil { view(R.id.contentCodeInput).visibility == View.VISIBLE }
    }

    /**
     * The !! fails the test at once if the id is missing from the current layout.
     */
    private fun view(id: Int): View = activity.findViewById(id)!!

    @Test
    fun anEmptyAffiliateIdAsksForTheCode() {
        // An explicitly empty affiliateId extra still leads to the code input, with the sign-up
        // section hidden.
        val auth = startActivity(Intent(activity, AuthActivity::class.java).putExtra("affiliateId", ""))

        awaitUntil { auth.findViewById<View>(R.id.contentCodeInput)!!.visibility == View.VISIBLE }
        assertEquals(View.GONE, auth.findViewById<View>(R.id.contentSignUp)!!.visibility)
    }

    @Test
    fun knownCodeShowsTheAffiliateAndItsLoginOptions() {
        // Setting the pin's text is enough to submit the code; no button is tapped.
        activity.findViewById<PinView>(R.id.pinView)!!.setText("NEWS1")

        awaitUntil { view(R.id.contentSignUp).visibility == View.VISIBLE }
        assertEquals("Velvatra News", (view(R.id.tv_affiliate_name) as TextView).text.toString())
        // The config enables only guest login, and only the anonymous option is visible and
        // enabled.
        assertEquals(View.VISIBLE, view(R.id.anonymous_container).visibility)
        assertEquals(View.GONE, view(R.id.facebook_container).visibility)
        assertEquals(View.GONE, view(R.id.twitter_container).visibility)
        assertTrue(view(R.id.anonymous_container).isEnabled)
        assertTrue(callback.heard.contains("onVerificationCodeSuccess(NEWS1)"))
    }

    @Test
    fun unknownCodeShowsTheErrorAndTheResetClearsThePin() {
        val pinView = activity.findViewById<PinView>(R.id.pinView)!!
        pinView.setText("NOPE9")

        // The check image appears on a failed lookup, so the test waits for it before reading the
        // snackbar.
        awaitUntil { view(R.id.checkAffiliateTokenImg).visibility == View.VISIBLE }
        // The error is shown in a top snackbar attached to the window, so it is found from the
        // decor view by the snackbar library's own id.
        val snackbarText = activity.window.decorView.findViewById<TextView>(com.androidadvance.topsnackbar.R.id.snackbar_text)
        assertEquals(activity.getString(R.string.velvatra_code_error_message), snackbarText.text.toString())
        assertEquals(View.VISIBLE, view(R.id.contentCodeInput).visibility)
        assertTrue(callback.heard.any { it.startsWith("onVerificationCodeError") })

        view(R.id.frameReset).performClick()
        // Resetting empties the pin and hides the check image as INVISIBLE, not GONE.
        awaitUntil { pinView.text.toString() == "" }
        assertEquals(View.INVISIBLE, view(R.id.checkAffiliateTokenImg).visibility)
    }
}
