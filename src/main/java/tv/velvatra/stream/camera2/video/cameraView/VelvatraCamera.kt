/*
 * Defines the camera engine contract that the camera view drives: surface lifecycle callbacks,
 * preview, broadcast start and stop, torch, pinch zoom and bitrate updates. The nested Builder
 * picks Camera1Engine or Camera2Engine from the given CameraApi, so callers work only through this
 * interface.
 */
package tv.velvatra.stream.camera2.video.cameraView

import android.app.Activity
import android.hardware.camera2.CameraCharacteristics

import tv.velvatra.stream.camera2.video.pojos.BroadcastModel
import tv.velvatra.stream.firebase.utils.SnappLog

interface VelvatraCamera {

    val cameraCharacteristics: CameraCharacteristics

    fun switchCamera()

    fun onPinchToZoom(scaleFactor: Float)

    class Builder(
        private val activity: Activity,
        private val broadcastModel: BroadcastModel,
        private val cameraView: CameraView,
        private val cameraApi: CameraApi
    ) {

        fun build(): VelvatraCamera {
            // This when has no else branch, so it compiles only while CAMERA1 and CAMERA2 cover
            // every CameraApi value.
            return when (cameraApi) {
                CameraApi.CAMERA1 -> {
                    SnappLog.log("VelvatraCamera-> ===================CameraApi.CAMERA-1====================")
                    Camera1Engine(activity, broadcastModel, cameraView)
                }

                CameraApi.CAMERA2 -> {
                    SnappLog.log("VelvatraCamera-> ===================CameraApi.CAMERA-2====================")
                    Camera2Engine(activity, broadcastModel, cameraView)
                }
            }
        }
    }


    fun onSurfaceCreated()

    fun onSurfaceChanged(
        width: Int,
        height: Int
    )

    fun readyToRecord(broadcastFolderAbsolutePath: String)

    fun startBroadcasting()

    fun stopBroadcasting()

    fun onSurfaceUpdated()

    fun onSurfaceDestroyed()

    fun toggleFlashMode(isTorchOn: Boolean)

    fun stopPreview()

    fun updateVideoBitrate(videoBitRate: Int)
}
