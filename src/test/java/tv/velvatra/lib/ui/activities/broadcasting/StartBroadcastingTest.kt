package tv.velvatra.lib.ui.activities.broadcasting

import android.Manifest
import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tv.velvatra.lib.R
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.ui.activities.broadcasting.BroadcastingSupport.app
import tv.velvatra.lib.ui.activities.broadcasting.BroadcastingSupport.awaitNext
import tv.velvatra.test.texts
import tv.velvatra.stream.camera2.video.fragments.PermissionsFragment
import tv.velvatra.stream.camera2.video.fragments.VelvatraCameraFragment
import tv.velvatra.test.BackendRule

/**
 * J12: the broadcast button of an event's chat opens the HLS camera after the camera and
 * microphone permissions (flag newStreamingSDK on), or the Wowza camera, which shows the SDK's
 * licence refusal (flag off). The camera screens run in landscape.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class StartBroadcastingTest {

    @get:Rule
    val backend = BackendRule("broadcast.json")

    /** A reporter of the affiliate opens the event's chat on the map and taps broadcast. */
    private fun tapBroadcastInEventChat(affiliateSecret: String, affiliateCode: String, eventName: String): Activity {
        BroadcastingSupport.startDevice()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        BroadcastingSupport.launchSdk(affiliateSecret, affiliateCode)
        val map = awaitNext()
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
        val request = shadowOf(broadcasting).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        backend.idle()
        val camera = navHost.childFragmentManager.primaryNavigationFragment
        assertTrue(camera is VelvatraCameraFragment)
        assertEquals(View.VISIBLE, camera!!.requireView().findViewById<View>(R.id.capture_button).visibility)
        assertFalse(broadcasting.isFinishing)
    }

    @Test
    fun withoutTheFlagTheWowzaCameraShowsTheLicenceRefusal() {
        val wowza = tapBroadcastInEventChat("radio-secret", "RADIO", "Market day")
        assertTrue(wowza is WowzaCameraActivity)
        assertEquals(View.VISIBLE, wowza.findViewById<View>(R.id.statusView).visibility)
        assertEquals("The GoCoder SDK license key was refused", wowza.findViewById<TextView>(R.id.txtStatus).text.toString())
    }
}
