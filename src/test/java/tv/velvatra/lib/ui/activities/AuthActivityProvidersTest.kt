/*
 * Checks that the Auth screen's Facebook and X buttons hand off to their providers.
 * openLoginOptions configures an affiliate with both providers on and guest login off, launches
 * the SDK and waits until the Facebook button is usable. It also asserts that X shows and the
 * guest option is hidden. Each test then taps one button and waits for what the provider's flow
 * leaves behind: a Facebook activity started for a result, or an error dialog.
 */
package tv.velvatra.lib.ui.activities

import android.view.View
import android.widget.TextView
import com.facebook.FacebookActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraConfig
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.startSdkTest
import tv.velvatra.test.BackendRule
import tv.velvatra.test.startNextActivity

/**
 * J5: the Facebook and X buttons start their providers' sign-in. Neither sign-in page runs here:
 * Facebook's login screen is only started, and the X web sign-in ends as cancelled.
 */
@RunWith(RobolectricTestRunner::class)
class AuthActivityProvidersTest {

    @get:Rule
    val backend = BackendRule()

    private lateinit var activity: AuthActivity

    @Before
    fun openLoginOptions() {
        val app = startSdkTest()
        val config = VelvatraConfig("news-secret", "NEWS1", xLoginEnabled = true, facebookLoginEnabled = true)
        // No host callback is passed, as these tests only check what gets started.
        VelvatraSDK.init(app, config)
        VelvatraSDK.launch()
        activity = startNextActivity(app) as AuthActivity
        awaitUntil { view(R.id.facebook_container).isShown && view(R.id.facebook_container).isEnabled }
        assertEquals(View.VISIBLE, view(R.id.twitter_container).visibility)
        // Guest login is not enabled in this config, so its option is gone.
        assertEquals(View.GONE, view(R.id.anonymous_container).visibility)
    }

    private fun view(id: Int): View = activity.findViewById(id)!!

    @Test
    fun facebookButtonStartsFacebookLogin() {
        view(R.id.facebook_container).performClick()

        awaitUntil {
            // Only the started intent is checked; FacebookActivity itself is never run.
            shadowOf(activity).peekNextStartedActivityForResult()?.intent?.component?.className == FacebookActivity::class.java.name
        }
    }

    @Test
    fun xButtonStartsTheXSignInAndShowsItsEnd() {
        view(R.id.twitter_container).performClick()

        awaitUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        // The dialog shows the X sign-in's cancellation text as it arrives.
        assertEquals("The web operation was canceled by the user.", message.text.toString())
    }
}
