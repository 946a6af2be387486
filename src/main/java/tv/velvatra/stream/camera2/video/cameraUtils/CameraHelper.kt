package tv.velvatra.stream.camera2.video.cameraUtils

import android.hardware.Camera

/**
 * Opens android.hardware.Camera instances for Camera1Engine.
 */
@Suppress("DEPRECATION")
object CameraHelper {

    fun getDefaultBackFacingCameraInstance(): Camera? {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK)
    }

    fun getDefaultFrontFacingCameraInstance(): Camera? {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)
    }

    /**
     * Opens the first camera with the given facing, or gives null when the device has none. Opening
     * throws when another app holds the camera.
     */
    private fun getDefaultCamera(facing: Int): Camera? {
        val cameraInfo = Camera.CameraInfo()
        for (id in 0 until Camera.getNumberOfCameras()) {
            Camera.getCameraInfo(id, cameraInfo)
            if (cameraInfo.facing == facing) {
                return Camera.open(id)
            }
        }
        return null
    }
}
