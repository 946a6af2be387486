package tv.velvatra.lib.ui.activities.broadcasting

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.Service
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowSensor
import tv.velvatra.lib.R
import tv.velvatra.lib.VelvatraConfig
import tv.velvatra.lib.VelvatraSDK
import tv.velvatra.lib.awaitUntil
import tv.velvatra.lib.mapApp.MapScreen
import tv.velvatra.lib.reporterDocument
import tv.velvatra.lib.startSdkTest
import tv.velvatra.test.BackendRule
import tv.velvatra.test.runStartedService
import tv.velvatra.test.startNextActivity
import tv.velvatra.test.texts

/**
 * The device and the host's side of the broadcasting jobs: a phone with a back camera and an
 * accelerometer, a reporter of the data file's affiliate signed in through the SDK and the SDK
 * launched (its splash fetches the affiliate's flags), and the system's part in starting what the
 * app starts.
 */
object BroadcastingSupport {

    lateinit var app: Application
    private lateinit var accelerometer: Sensor

    /** A device whose back camera (sensor at 90 degrees, not full Camera2 level) and accelerometer work. */
    fun startDevice(): Application {
        app = startSdkTest()
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraMetadata.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 90)
        shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", characteristics)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(app.getSystemService(SensorManager::class.java)).addSensor(accelerometer)
        return app
    }

    /**
     * The reporter signs in under the affiliate; the SDK's launch opens the splash, which fetches the
     * flags and then starts the map (left for the caller to open). The launch waits for the
     * reporter's document, which the login writes after it marks the reporter as registered.
     */
    fun launchSdk(affiliateSecret: String, affiliateCode: String) {
        VelvatraSDK.init(app, VelvatraConfig(affiliateSecret = affiliateSecret, affiliateCode = affiliateCode, guestLoginEnable = true))
        VelvatraSDK.customLogin("Dana Reporter")
        awaitUntil { VelvatraSDK.isVelvatraUserLogin() && reporterDocument(affiliateId = VelvatraSDK.getAffiliateId(app)) != null }
        VelvatraSDK.launch()
        startNext()
        awaitUntil { shadowOf(app).peekNextStartedActivity() != null }
    }

    /**
     * A reporter of the affiliate, on a device that has granted the location and [granted]
     * permissions, opens the event's chat on the map and taps broadcast; returns the screen it opens.
     */
    fun tapBroadcastInEventChat(affiliateSecret: String, affiliateCode: String, eventName: String, backend: BackendRule, vararg granted: String): Activity {
        startDevice()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, *granted)
        launchSdk(affiliateSecret, affiliateCode)
        val map = awaitNext()
        val list = map.findViewById<RecyclerView>(R.id.eventList)
        awaitUntil { (0 until list.childCount).any { texts(list.getChildAt(it)).contains(eventName) } }
        MapScreen.clickRow(list, eventName, backend)
        awaitUntil { map.findViewById<TextView>(R.id.tvChatEventName)?.text?.toString() == eventName }
        map.findViewById<View>(R.id.startBroadcastingBtn).performClick()
        return awaitNext()
    }

    /** The phone held in landscape with its top to the left: gravity along the device's x axis. */
    fun holdLandscape() {
        val event = SensorEventBuilder.newBuilder().setSensor(accelerometer)
            .setValues(floatArrayOf(SensorManager.GRAVITY_EARTH, 0f, 0f)).setTimestamp(System.nanoTime()).build()
        shadowOf(app.getSystemService(SensorManager::class.java)).sendSensorEventToListeners(event)
    }

    fun startNext(): Activity = startNextActivity(app)

    fun awaitNext(): Activity {
        awaitUntil { shadowOf(app).peekNextStartedActivity() != null }
        return startNext()
    }

    /** Runs the service the app started, as the system would, once the app (off the main thread) has started it. */
    fun <T : Service> runStartedService(type: Class<T>): T {
        awaitUntil { shadowOf(app).peekNextStartedService()?.component?.className == type.name }
        return runStartedService(app, type)
    }

}
