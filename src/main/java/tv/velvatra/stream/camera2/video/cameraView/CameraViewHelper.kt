/*
 * Holds a shared camera facing value that destroy resets to zero.
 */
package tv.velvatra.stream.camera2.video.cameraView

object CameraViewHelper {
    var cameraFacing = 0

    fun destroy() {
        cameraFacing = 0
    }
}
