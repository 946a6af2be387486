package tv.velvatra.stream.camera2.video.cameraUtils

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.view.OrientationEventListener
import androidx.lifecycle.LiveData

/**
 * The device's rotation relative to the camera sensor, in quarter turns (0, 90, 180 or 270), from
 * the accelerometer. 0 is the device held in landscape with its top to the left (display rotation
 * 90), where the recorded frame needs no turning: for a back sensor at 90 degrees the tilt angle
 * 270 gives (90 + 270) % 360 = 0. Only changes are emitted, and only while observed.
 */
class OrientationLiveData(
    context: Context,
    characteristics: CameraCharacteristics
) : LiveData<Int>() {

    private val sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
    private val isFrontFacing =
        characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT

    private val listener = object : OrientationEventListener(context.applicationContext) {
        override fun onOrientationChanged(orientation: Int) {
            if (orientation == ORIENTATION_UNKNOWN) return
            // The tilt rounded to the nearest quarter turn, e.g. 280 gives 270 and 350 gives 0
            val deviceDegrees = (orientation + 45) / 90 % 4 * 90
            // A front sensor is mirrored, so the tilt turns it the other way
            val relative = if (isFrontFacing) {
                (sensorOrientation - deviceDegrees + 360) % 360
            } else {
                (sensorOrientation + deviceDegrees) % 360
            }
            if (relative != value) value = relative
        }
    }

    override fun onActive() {
        super.onActive()
        listener.enable()
    }

    override fun onInactive() {
        super.onInactive()
        listener.disable()
    }
}
