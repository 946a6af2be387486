package tv.velvatra.stream.camera2.video.cameraView

/**
 * The camera framework an engine drives: [CAMERA1] is android.hardware.Camera (Camera1Engine),
 * [CAMERA2] is android.hardware.camera2 (Camera2Engine).
 */
enum class CameraApi {
    CAMERA1,
    CAMERA2
}
