/*
 * Checks which camera screen the event chat's broadcast button opens, and how the HLS camera's
 * view and its engine choice behave. The first three tests go through
 * BroadcastingSupport.tapBroadcastInEventChat and inspect the activity it hands back. The last two
 * build a CameraView in a bare activity, or register a fake camera, without the chat. Permission
 * answers are delivered to the PermissionsFragment by hand, and backend.idle() runs after each
 * step that waits on backend work, before the resulting screen is read.
 */
package tv.velvatra.lib.ui.activities.broadcasting

import android.Manifest
import android.graphics.Rect
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Looper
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowCameraCharacteristics
import tv.velvatra.lib.R
import tv.velvatra.lib.startSdkTest
import tv.velvatra.lib.ui.activities.broadcasting.BroadcastingSupport.app
import tv.velvatra.stream.camera2.video.cameraView.CameraApi
import tv.velvatra.stream.camera2.video.cameraView.CameraView
import tv.velvatra.stream.camera2.video.cameraView.CameraViewConfig
import tv.velvatra.stream.camera2.video.cameraView.enums.ESurfaceType
import tv.velvatra.stream.camera2.video.cameraView.surfaceViews.AutoFitSurfaceView
import tv.velvatra.stream.camera2.video.fragments.PermissionsFragment
import tv.velvatra.stream.camera2.video.fragments.VelvatraCameraFragment
import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel
import tv.velvatra.stream.firebase.viewModels.CameraStreamViewModel
import tv.velvatra.test.BackendRule

/**
 * J12: the broadcast button of an event's chat opens the HLS camera after the camera and
 * microphone permissions (flag newStreamingSDK on), or the Wowza camera, which shows the SDK's
 * licence refusal (flag off). The camera screens run in landscape. The HLS camera's view keeps one
 * preview under its overlay, and a back camera above FULL level gets the Camera2 engine.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "land")
class StartBroadcastingTest {

    /**
     * Seeds every test from broadcast.json. As the tests below assert, the news-secret config
     * leads to the HLS camera and the radio-secret config to the Wowza camera.
     */
    @get:Rule
    val backend = BackendRule("broadcast.json")

    @Test
    fun withTheNewStreamingFlagTheHlsCameraOpensAfterThePermissions() {
        // Called without extra permissions, so the HLS path stops at the PermissionsFragment, and
        // the request it made can be checked.
        val broadcasting = BroadcastingSupport.tapBroadcastInEventChat("news-secret", "NEWS1", "Harbour concert", backend) as FragmentActivity
        assertTrue(broadcasting is BroadcastingActivity)
        val navHost = broadcasting.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        val permissions = navHost.childFragmentManager.primaryNavigationFragment as PermissionsFragment
        // Robolectric keeps the last permission request made through the activity. Its request
        // code and permission list are replayed below as the system's answer.
        val request = shadowOf(broadcasting).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())

        // The shadow application is granted both permissions and the fragment is handed results of
        // 0, which is PERMISSION_GRANTED, for each. That way the grant state and the callback
        // agree.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        permissions.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        // Lets pending backend work finish, so the move to the camera fragment has happened before
        // the primary navigation fragment is read.
        backend.idle()
        val camera = navHost.childFragmentManager.primaryNavigationFragment
        assertTrue(camera is VelvatraCameraFragment)
        // A visible capture button shows that the camera layout is in place, and the activity must
        // stay open after the permissions are granted.
        assertEquals(View.VISIBLE, camera!!.requireView().findViewById<View>(R.id.capture_button).visibility)
        assertFalse(broadcasting.isFinishing)
    }

    @Test
    fun theCameraExitEventClosesTheBroadcastScreen() {
        val broadcasting = BroadcastingSupport.tapBroadcastInEventChat("news-secret", "NEWS1", "Harbour concert", backend) as FragmentActivity

        // The view model is taken from the activity's own ViewModelProvider. Its exit click must
        // make the broadcasting activity finish.
        ViewModelProvider(broadcasting)[CameraStreamViewModel::class.java].onExitButtonClicked()
        backend.idle()
        assertTrue(broadcasting.isFinishing)
    }

    @Test
    fun withoutTheFlagTheWowzaCameraShowsTheLicenceRefusal() {
        // The radio-secret config opens WowzaCameraActivity. The status view must be visible, with
        // the SDK's licence refusal as its exact text.
        val wowza = BroadcastingSupport.tapBroadcastInEventChat("radio-secret", "RADIO", "Market day", backend)
        assertTrue(wowza is WowzaCameraActivity)
        assertEquals(View.VISIBLE, wowza.findViewById<View>(R.id.statusView).visibility)
        assertEquals("The GoCoder SDK license key was refused", wowza.findViewById<TextView>(R.id.txtStatus).text.toString())
    }

    @Test
    fun theCameraViewInitialisedAgainKeepsOnePreviewUnderItsOverlay() {
        // No chat here: a bare FragmentActivity hosts the CameraView, so only the view's own
        // children and layout are tested.
        BroadcastingSupport.startDevice()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val cameraView = CameraView(activity).also { activity.setContentView(it) }
        // A minimal model with Camera1 and a SurfaceView is enough to build the view. The same
        // config is then passed to initVelvatraCamera twice.
        val model = BroadcastModel("evLive", "aff1", null, null, "uid1", null, StreamingServerModel(), "1.5.0")
        val config = CameraViewConfig(activity, CameraApi.CAMERA1, model, activity, ESurfaceType.SURFACE_VIEW)
        cameraView.initVelvatraCamera(config)
        cameraView.initVelvatraCamera(config)

        // Two children are expected: the overlay at index 0 and one preview at index 1. A third
        // would mean the second init stacked another preview.
        assertEquals(2, cameraView.childCount)
        val preview = cameraView.getChildAt(1) as AutoFitSurfaceView
        // A 4:3 ratio makes the preview measure to a new size. Idling the main looper runs the
        // layout pass before the overlay's bounds are compared with the preview's.
        preview.setAspectRatio(4, 3)
        shadowOf(Looper.getMainLooper()).idle()
        val overlay = cameraView.getChildAt(0)
        assertEquals(Rect(preview.left, preview.top, preview.right, preview.bottom), Rect(overlay.left, overlay.top, overlay.right, overlay.bottom))
    }

    @Test
    fun aBackCameraAboveFullLevelGetsTheCamera2Engine() {
        // The application returned by startSdkTest provides the CameraManager whose shadow is
        // filled in below.
        val application = startSdkTest()
        // One back camera with id 0 at hardware level 3, which ranks above FULL. With only this
        // camera registered, preferredCameraApi must return CAMERA2.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_3)
        shadowOf(application.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)

        assertEquals(CameraApi.CAMERA2, CameraViewConfig.preferredCameraApi(application))
    }
}
