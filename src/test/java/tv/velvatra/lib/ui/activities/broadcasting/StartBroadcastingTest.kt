package tv.velvatra.lib.ui.activities.broadcasting

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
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
import tv.velvatra.lib.ui.activities.broadcasting.BroadcastingSupport.app
import tv.velvatra.stream.camera2.video.fragments.PermissionsFragment
import tv.velvatra.stream.camera2.video.fragments.VelvatraCameraFragment
import tv.velvatra.stream.firebase.viewModels.CameraStreamViewModel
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

    @Test
    fun withTheNewStreamingFlagTheHlsCameraOpensAfterThePermissions() {
        val broadcasting = BroadcastingSupport.tapBroadcastInEventChat("news-secret", "NEWS1", "Harbour concert", backend) as FragmentActivity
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
    fun theCameraExitEventClosesTheBroadcastScreen() {
        val broadcasting = BroadcastingSupport.tapBroadcastInEventChat("news-secret", "NEWS1", "Harbour concert", backend) as FragmentActivity

        ViewModelProvider(broadcasting)[CameraStreamViewModel::class.java].onExitButtonClicked()
        backend.idle()
        assertTrue(broadcasting.isFinishing)
    }

    @Test
    fun withoutTheFlagTheWowzaCameraShowsTheLicenceRefusal() {
        val wowza = BroadcastingSupport.tapBroadcastInEventChat("radio-secret", "RADIO", "Market day", backend)
        assertTrue(wowza is WowzaCameraActivity)
        assertEquals(View.VISIBLE, wowza.findViewById<View>(R.id.statusView).visibility)
        assertEquals("The GoCoder SDK license key was refused", wowza.findViewById<TextView>(R.id.txtStatus).text.toString())
    }
}
