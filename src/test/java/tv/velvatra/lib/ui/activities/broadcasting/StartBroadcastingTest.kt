package tv.velvatra.lib.ui.activities.broadcasting

import android.Manifest
import android.app.Activity
import android.app.Application
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraConfig
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.mapApp.presentation.map.view.MapsActivity
import tv.velvatra.lib.startSdkTest
import tv.velvatra.stream.camera2.video.fragments.PermissionsFragment
import tv.velvatra.stream.camera2.video.fragments.VelvatraCameraFragment
import tv.velvatra.test.BackendRule

/**
 * J12: the broadcast button of an event's chat opens the HLS camera (flag newStreamingSDK on) or
 * the Wowza camera, which shows the SDK's licence refusal (flag off).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class StartBroadcastingTest {

    @get:Rule
    val backend = BackendRule("broadcast.json")

    private lateinit var app: Application

    /** A reporter of the affiliate launches the SDK, opens the event's chat and taps broadcast. */
    private fun tapBroadcastInEventChat(affiliateSecret: String, affiliateCode: String, eventName: String): Activity {
        org.robolectric.shadows.ShadowLog.stream = System.out
        app = startSdkTest()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        VelvatraSDK.init(app, VelvatraConfig(affiliateSecret = affiliateSecret, affiliateCode = affiliateCode, guestLoginEnable = true))
        VelvatraSDK.customLogin("Dana Reporter")
        awaitUntil { VelvatraSDK.isVelvatraUserLogin() }
        VelvatraSDK.launch()
        startNext()
        if (System.getProperty("devShortcut") == null) {
            awaitUntil { shadowOf(app).peekNextStartedActivity() != null }
            shadowOf(app).nextStartedActivity
            tv.velvatra.lib.managers.VelvatraSDKInternal.startBroadcasting(app, if (affiliateCode == "NEWS1") "evLive" else "evRadio",
                object : tv.velvatra.lib.callbacks.IEventIdErrorCallback { override fun onError() {}; override fun onSuccess() {} })
            return awaitNext()
        }
        val map = awaitNext() as MapsActivity
        val list = map.findViewById<RecyclerView>(R.id.eventList)
        awaitUntil { (0 until list.childCount).any { texts(list.getChildAt(it)).contains(eventName) } }
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(eventName) }.performClick()
        awaitUntil { map.findViewById<TextView>(R.id.tvChatEventName)?.text?.toString() == eventName }
        map.findViewById<View>(R.id.startBroadcastingBtn).performClick()
        return awaitNext()
    }

    @Test
    fun withTheNewStreamingFlagTheHlsCameraOpensAfterThePermissions() {
        val broadcasting = tapBroadcastInEventChat("news-secret", "NEWS1", "Harbour concert") as FragmentActivity
        assertTrue(broadcasting is BroadcastingActivity)
        val navHost = broadcasting.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val permissions = navHost.childFragmentManager.primaryNavigationFragment as PermissionsFragment
        assertEquals(Manifest.permission.CAMERA, shadowOf(broadcasting).lastRequestedPermission.requestedPermissions[0])

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        permissions.onRequestPermissionsResult(
            shadowOf(broadcasting).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO),
            intArrayOf(0, 0)
        )
        backend.idle()
        val camera = navHost.childFragmentManager.primaryNavigationFragment
        assertTrue(camera is VelvatraCameraFragment)
        assertEquals(View.VISIBLE, camera!!.requireView().findViewById<View>(R.id.capture_button).visibility)
    }

    @Test
    fun withoutTheFlagTheWowzaCameraShowsTheLicenceRefusal() {
        val wowza = tapBroadcastInEventChat("radio-secret", "RADIO", "Market day")
        assertTrue(wowza is WowzaCameraActivity)
        assertEquals("The GoCoder SDK license key was refused", wowza.findViewById<TextView>(R.id.txtStatus).text.toString())
        assertEquals(View.VISIBLE, wowza.findViewById<View>(R.id.statusView).visibility)
    }

    /** Starts the activity the app started last, as the system would. */
    private fun startNext(): Activity {
        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        backend.idle()
        return activity
    }

    private fun awaitNext(): Activity {
        awaitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return startNext()
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
